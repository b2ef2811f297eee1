// Stand-in for the TRTC SDK's TRTCCloud. The real one is a native audio/video engine that cannot
// load on a JVM; this one keeps what it is told, logs each call with its values, answers room
// entry and exit through the listener on the main thread, and keeps which view shows what.
package com.tencent.trtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.rtmp.ui.TXCloudVideoView;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class TRTCCloud {
    private static final String TAG = "TRTCCloud";
    private static TRTCCloud instance;

    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<String, List<Object>> kept = new ConcurrentHashMap<>();
    private final Map<String, TXCloudVideoView> remoteViews = new ConcurrentHashMap<>();
    private TRTCCloudListener listener;
    private TRTCCloudDef.TRTCParams room;
    private TXCloudVideoView localView;

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (instance == null) {
            instance = new TRTCCloud();
        }
        return instance;
    }

    public static void setConsoleEnabled(boolean enabled) {
        Log.i(TAG, "setConsoleEnabled " + enabled);
    }

    private void keep(String call, Object... values) {
        kept.put(call, Arrays.asList(values));
        Log.i(TAG, call + " " + Arrays.toString(values));
    }

    /** The values of the last call of that name, null where it was never made. */
    public List<Object> lastCall(String call) {
        return kept.get(call);
    }

    public void setListener(TRTCCloudListener listener) {
        this.listener = listener;
        keep("setListener", listener);
    }

    private void toListener(Runnable event) {
        main.post(() -> {
            if (listener != null) {
                event.run();
            }
        });
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        keep("enterRoom", params.sdkAppId, params.roomId, params.userId, scene);
        final long start = System.currentTimeMillis();
        if (params.sdkAppId == 0 || params.roomId == 0 || params.userId == null || params.userId.isEmpty()
                || params.userSig == null || params.userSig.isEmpty()) {
            toListener(() -> {
                listener.onError(-3316, "invalid room parameters", null);
                listener.onEnterRoom(-3316);
            });
            return;
        }
        room = params;
        toListener(() -> listener.onEnterRoom(Math.max(1, System.currentTimeMillis() - start)));
    }

    public void exitRoom() {
        keep("exitRoom");
        room = null;
        toListener(() -> listener.onExitRoom(0));
    }

    /** The room entered last, null outside a room. */
    public TRTCCloudDef.TRTCParams getRoom() {
        return room;
    }

    public void setDefaultStreamRecvMode(boolean autoRecvAudio, boolean autoRecvVideo) {
        keep("setDefaultStreamRecvMode", autoRecvAudio, autoRecvVideo);
    }

    public void muteRemoteAudio(String userId, boolean mute) {
        keep("muteRemoteAudio", userId, mute);
    }

    public void setRemoteViewFillMode(String userId, int mode) {
        keep("setRemoteViewFillMode", userId, mode);
    }

    public void setLocalViewFillMode(int mode) {
        keep("setLocalViewFillMode", mode);
    }

    public void startLocalAudio() {
        keep("startLocalAudio");
    }

    public void stopLocalAudio() {
        keep("stopLocalAudio");
    }

    public void setLocalViewRotation(int rotation) {
        keep("setLocalViewRotation", rotation);
    }

    public void setRemoteViewRotation(String userId, int rotation) {
        keep("setRemoteViewRotation", userId, rotation);
    }

    public void setLocalViewMirror(int mirrorType) {
        keep("setLocalViewMirror", mirrorType);
    }

    public void setPriorRemoteVideoStreamType(int streamType) {
        keep("setPriorRemoteVideoStreamType", streamType);
    }

    public void switchCamera() {
        keep("switchCamera");
    }

    public int enableEncSmallVideoStream(boolean enable, TRTCCloudDef.TRTCVideoEncParam smallVideoEncParam) {
        keep("enableEncSmallVideoStream", enable, smallVideoEncParam);
        return 0;
    }

    public int setRemoteVideoStreamType(String userId, int streamType) {
        keep("setRemoteVideoStreamType", userId, streamType);
        return 0;
    }

    public void setSystemVolumeType(int type) {
        keep("setSystemVolumeType", type);
    }

    public void enableAudioEarMonitoring(boolean enable) {
        keep("enableAudioEarMonitoring", enable);
    }

    public void setAudioRoute(int route) {
        keep("setAudioRoute", route);
    }

    public void setVideoEncoderParam(TRTCCloudDef.TRTCVideoEncParam param) {
        keep("setVideoEncoderParam", param);
    }

    public void startLocalPreview(boolean frontCamera, TXCloudVideoView view) {
        keep("startLocalPreview", frontCamera, view);
        localView = view;
    }

    public void stopLocalPreview() {
        keep("stopLocalPreview");
        localView = null;
    }

    public void startRemoteView(String userId, TXCloudVideoView view) {
        keep("startRemoteView", userId, view);
        remoteViews.put(userId, view);
    }

    public void stopRemoteView(String userId) {
        keep("stopRemoteView", userId);
        remoteViews.remove(userId);
    }

    /** The view that shows the local camera, null where none does. */
    public TXCloudVideoView getLocalView() {
        return localView;
    }

    /** The view that shows a remote user, null where none does. */
    public TXCloudVideoView getRemoteView(String userId) {
        return remoteViews.get(userId);
    }
}
