/*
 * Turns each overridden SDK callback into a call to Dart on the channel it was given. The
 * callback's name becomes the method name. Its arguments travel as a map that invoke builds from
 * alternating keys and values. The map is a HashMap, so the pair order is not kept.
 */
package com.callanex.dim_trtc;

import android.content.Context;
import android.os.Bundle;

import com.tencent.trtc.TRTCCloudListener;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

/** Sends the SDK's events to Dart, each as the callback's name with a map of its arguments. */
public class CustomTRTCCloudListener extends TRTCCloudListener {
    private final Context mContext;
    private final MethodChannel mChannel;

    public CustomTRTCCloudListener(Context context, MethodChannel channel) {
        mContext = context;
        mChannel = channel;
    }

    /**
     * keyValues must alternate a String key and its value. An odd count reads past the end and
     * throws, and a non-String key fails the cast. For example ("userId", "bob", "reason", 1)
     * gives {userId=bob, reason=1}.
     */
    private void invoke(String method, Object... keyValues) {
        Map<String, Object> arguments = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            arguments.put((String) keyValues[i], keyValues[i + 1]);
        }
        mChannel.invokeMethod(method, arguments);
    }

    @Override
    public void onError(int errCode, String errMsg, Bundle extraInfo) {
        // Dart gets the code and message only; the Bundle stays on this side.
        invoke("onError", "errCode", errCode, "errMsg", errMsg);
    }

    @Override
    public void onEnterRoom(long result) {
        invoke("onEnterRoom", "result", result);
    }

    @Override
    public void onExitRoom(int reason) {
        invoke("onExitRoom", "reason", reason);
    }

    @Override
    public void onRemoteUserEnterRoom(String userId) {
        invoke("onRemoteUserEnterRoom", "userId", userId);
    }

    @Override
    public void onRemoteUserLeaveRoom(String userId, int reason) {
        invoke("onRemoteUserLeaveRoom", "userId", userId, "reason", reason);
    }

    @Override
    public void onUserVideoAvailable(String userId, boolean available) {
        invoke("onUserVideoAvailable", "userId", userId, "available", available);
    }

    @Override
    public void onUserAudioAvailable(String userId, boolean available) {
        invoke("onUserAudioAvailable", "userId", userId, "available", available);
    }
}
