/*
 * Hosts a camera preview and recorder as a Flutter platform view. Each instance owns a
 * TXCloudVideoView and its own method channel, and forwards Dart calls from onMethodCall to the
 * shared VideoRecordSDK singleton. The SDK reports progress and completion back through the
 * listener methods, which send JSON strings to Dart on the same channel. initRecordInfo sets the
 * config and starts the preview, so it has to run before recording. dispose detaches the handler
 * and the listener before it stops and releases the recorder and deletes the recorded output.
 */
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class RecordView implements PlatformView, MethodChannel.MethodCallHandler, VideoRecordSDK.OnVideoRecordListener {
    private final Context mContext;
    private final TXCloudVideoView mVideoView;
    private final MethodChannel mChannel;
    /**
     * Starts true and is flipped here on each switchCamera. It is never read back from the
     * recorder, so it matches the recorder only while every switch goes through this view.
     */
    private boolean isFrontCamera = true;

    RecordView(Context context, BinaryMessenger messenger, int id, Map<String, Object> params) {
        mContext = context;
        // The view id suffix gives each platform view its own channel name, so Dart can address
        // several instances separately.
        mChannel = new MethodChannel(messenger, "ugckit_video" + id);
        mChannel.setMethodCallHandler(this);
        mVideoView = new TXCloudVideoView(mContext);
        VideoRecordSDK.getInstance().initSDK(context);
        VideoRecordSDK.getInstance().setVideoRecordListener(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall methodCall, @NonNull MethodChannel.Result result) {
        switch (methodCall.method) {
            case "initRecordInfo":
                try {
                    // max_time arrives in seconds and is scaled to milliseconds for mMaxDuration,
                    // so 15 becomes 15000. A missing value fails to unbox, and the catch replies
                    // false.
                    int maxDuration = methodCall.argument("max_time");
                    UGCKitRecordConfig recordConfig = new UGCKitRecordConfig();
                    recordConfig.mMaxDuration = maxDuration * 1000;
                    VideoRecordSDK.getInstance().initConfig(recordConfig);
                    VideoRecordSDK.getInstance().startCameraPreview(mVideoView);
                    AudioFocusManager.getInstance().requestAudioFocus(mContext);
                    result.success(true);
                } catch (Exception e) {
                    Log.d("RV:", e.toString());
                    result.success(false);
                }
                break;
            case "startRecordVideo":
                // Only the START_RECORD_SUCC code counts as success. Any other code from
                // startRecord is reported to Dart as false.
                if (VideoRecordSDK.getInstance().startRecord(mContext) == VideoRecordSDK.START_RECORD_SUCC) {
                    result.success(true);
                } else {
                    result.success(false);
                }
                break;
            case "stopRecordVideo":
                VideoRecordSDK.getInstance().stopRecord();
                result.success(true);
                break;
            case "pauseRecordVideo":
                VideoRecordSDK.getInstance().pauseRecord();
                result.success(true);
                break;
            case "restartRecord":
                // Discards all recorded parts through the SDK. Nothing here stops the camera
                // preview.
                VideoRecordSDK.getInstance().deleteAllParts();
                result.success(true);
                break;
            case "switchCamera":
                // The flag is flipped before the call so that the argument names the camera to
                // switch to.
                isFrontCamera = !isFrontCamera;
                VideoRecordSDK.getInstance().getRecorder().switchCamera(isFrontCamera);
                result.success(true);
                break;
            case "setScreenRatio":
                try {
                    // The ratio value is passed to the recorder unchanged. A missing argument
                    // fails to unbox and is answered with false.
                    int ratio = methodCall.argument("ratio");
                    VideoRecordSDK.getInstance().getRecorder().setAspectRatio(ratio);
                    result.success(true);
                } catch (Exception e) {
                    Log.d("RV:", e.toString());
                    result.success(false);
                }
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    @Override
    public View getView() {
        return mVideoView;
    }

    @Override
    public void dispose() {
        // Detaching the channel handler and the SDK listener first stops Dart calls and recorder
        // callbacks from reaching this view while it is being torn down.
        mChannel.setMethodCallHandler(null);
        VideoRecordSDK.getInstance().setVideoRecordListener(null);
        VideoRecordSDK.getInstance().stopCameraPreview();
        VideoRecordSDK.getInstance().stopRecord();
        VideoRecordSDK.getInstance().releaseRecord();
        try {
            // Delete the whole output folder up to and including the "TXUGC" directory
            String videoOutputPath = VideoRecordUtil.getCustomVideoOutputPath(mContext);
            // Adding 5, the length of "TXUGC", keeps that segment in the path, so
            // "/data/x/TXUGC/v.mp4" becomes "/data/x/TXUGC". Any failure during the delete is
            // swallowed.
            FileUtils.DeleteFolder(videoOutputPath.substring(0, videoOutputPath.indexOf("TXUGC") + 5));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        // A capacity of 2 with a load factor of 1.0 holds the entries without a resize.
        Map<String, Object> arguments = new HashMap<>(2, 1.0F);
        arguments.put("time", milliSecond);
        invokeListener("onRecordProgress", arguments);
    }

    @Override
    public void onRecordEvent() {
        Log.d("RV: onRecordEvent ", "");
    }

    @Override
    public void onRecordComplete(@NonNull final TXRecordCommon.TXRecordResult result) {
        Log.d("RV: onRecordComplete ", String.valueOf(result.retCode) + result.descMsg);
        // Only a non-negative retCode is forwarded to Dart. Failed results are only logged.
        if (result.retCode >= 0) {
            Map<String, Object> arguments = new HashMap<>(2, 1.0F);
            arguments.put("video_path", result.videoPath);
            arguments.put("cover_path", result.coverPath);
            invokeListener("onRecordComplete", arguments);
        }
    }

    private void invokeListener(String method, Map arguments) {
        // Arguments go to Dart as a JSON string rather than a map, so the Dart side has to decode
        // them.
        mChannel.invokeMethod(method, JSON.toJSONString(arguments));
    }
}
