/*
 * Flutter platform view that previews a video in a TXCloudVideoView and answers trim-editing calls
 * on its own method channel. The constructor resets the shared VideoEditerSDK singleton, and
 * "initEditInfo" must come first so the editor has a path, preview view and video info before the
 * cut, thumbnail and generate calls use them. Playback goes through PlayerManagerKit, while
 * generation runs in VideoGenerateKit and reports back through this view's OnUpdateUIListener
 * callbacks, which forward progress and results to Dart as JSON strings. dispose detaches the
 * handlers and releases the editor and SDK.
 */
package com.tencent.qcloud.ugckit.edit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tencent.qcloud.ugckit.VideoGenerateKit;
import com.tencent.qcloud.ugckit.choose_video.PickerManagerKit;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.HashMap;
import java.util.Map;

public class CutVideoView implements PlatformView, MethodChannel.MethodCallHandler,
        OnUpdateUIListener {
    private final TXCloudVideoView mVideoView;
    private final Context mContext;
    private final MethodChannel mChannel;

    /**
     * The channel name ends with viewId, so each view instance gets a separate channel; the SDK is
     * released, cleared and reinitialised so that no state from an earlier session carries over.
     */
    CutVideoView(Context context, BinaryMessenger messenger, int viewId, Map<String, Object> arguments) {
        mContext = context;
        mChannel = new MethodChannel(messenger, "ugckit_cut" + viewId);
        mChannel.setMethodCallHandler(this);
        mVideoView = new TXCloudVideoView(mContext);

        VideoEditerSDK.getInstance().releaseSDK();
        VideoEditerSDK.getInstance().clear();
        VideoEditerSDK.getInstance().initSDK(mContext);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "getThumbnail": {
                loadThumbnail(result);
                return;
            }
            case "setVideoCutTime": {
                int startTime = call.argument("startTime");
                int endTime = call.argument("endTime");
                VideoEditerSDK.getInstance().setCutterStartTime(startTime, endTime);
                // Playback restarts so that the preview reflects the newly set range.
                PlayerManagerKit.getInstance().startPlay();
                result.success(true);
                return;
            }
            case "initEditInfo": {
                String videoPath = call.argument("video_path");
                int maxTime = call.argument("max_time");
                VideoEditerSDK.getInstance().setVideoPath(videoPath);
                TXVideoEditConstants.TXPreviewParam param = new TXVideoEditConstants.TXPreviewParam();
                param.videoView = mVideoView;
                param.renderMode = 2;
                TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
                // The preview is attached only when the SDK has an editor; without one,
                // loadVideoInfo still answers the call.
                if (editer != null) {
                    editer.initWithPreview(param);
                }
                loadVideoInfo(videoPath, maxTime, result);
                return;
            }
            case "pauseVideo": {
                PlayerManagerKit.getInstance().stopPlay();
                result.success(true);
                return;
            }
            case "generateVideo": {
                PlayerManagerKit.getInstance().stopPlay();
                // This view is registered as the listener before generation starts, so progress
                // and completion callbacks reach Dart on this channel.
                VideoGenerateKit.getInstance(mContext).setOnUpdateUIListener(this);
                VideoGenerateKit.getInstance(mContext).startGenerate();
                result.success(true);
                return;
            }
            case "setVideoRotation": {
                int rotation = call.argument("rotation");
                VideoEditerSDK.getInstance().getEditer().setRenderRotation(rotation);
                result.success(true);
                return;
            }
        }
        // Any method name not handled above falls through to here.
        result.notImplemented();
    }

    /**
     * Answers 0 when the file info cannot be read, otherwise the duration, and clamps the initial
     * cut to the first maxTime. Example: maxTime 15000 with a 60000 duration gives the range
     * 0..15000; an 8000 duration gives 0..8000.
     */
    private void loadVideoInfo(String videoPath, int maxTime, @NonNull MethodChannel.Result result) {
        final TXVideoEditConstants.TXVideoInfo info = TXVideoInfoReader.getInstance(mContext)
                .getVideoFileInfo(videoPath);
        if (info == null) {
            result.success(0);
        } else {
            VideoEditerSDK.getInstance().setTXVideoInfo(info);
            VideoEditerSDK.getInstance().setCutterStartTime(0, Math.min(maxTime, info.duration));
            PlayerManagerKit.getInstance().startPlayCutTime();
            result.success(info.duration);
        }
    }


    private void loadThumbnail(MethodChannel.Result result) {
        TXVideoEditConstants.TXVideoInfo txVideoInfo = VideoEditerSDK.getInstance().getTXVideoInfo(mContext);
        int count = 3;
        if (txVideoInfo != null) {
            // Integer division by the 3000 interval passed below. A 10000 duration gives 3, and
            // anything under 3000 gives 0. Without video info the count stays at 3.
            count = (int) (txVideoInfo.duration / (3 * 1000));
        }
        // Each thumbnail is sent to the Flutter side as soon as it is produced
        VideoEditerSDK.getInstance().initThumbnailList(mContext, new TXVideoEditer.TXThumbnailListener() {
            @Override
            public void onThumbnail(int index, long timeMs, Bitmap bitmap) {
                // The bitmap is converted on the callback's thread, and only the channel call is
                // posted to the UI thread, where Flutter channel calls must run. mContext must be
                // an Activity for this cast.
                byte[] data = PickerManagerKit.Bitmap2Bytes(bitmap);
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChannel.invokeMethod("getThumbDatas", data);
                    }
                });
            }
        }, 3 * 1000);
        // Dart is told how many thumbnails to expect.
        result.success(count);
    }

    @Override
    public View getView() {
        return mVideoView;
    }

    @Override
    public void dispose() {
        // Handler and listener are detached first so that late callbacks do not reach a disposed
        // channel; the editor is released before the SDK.
        mChannel.setMethodCallHandler(null);
        VideoGenerateKit.getInstance(mContext).setOnUpdateUIListener(null);
        PlayerManagerKit.getInstance().stopPlay();
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        if (editer != null) {
            editer.release();
        }
        VideoEditerSDK.getInstance().releaseSDK();
        VideoEditerSDK.getInstance().clear();
    }

    private void invokeListener(String method, Map map) {
        // The map is sent as a JSON string, so Dart receives text that it must decode rather than
        // a map.
        mChannel.invokeMethod(method, JSON.toJSONString(map));
    }

    @Override
    public void onUIProgress(float progress) {
        Map<String, Object> result = new HashMap<>(2, 1.0F);
        result.put("save_progress", progress);
        // Each progress callback becomes one "onSaveProgress" call carrying the "save_progress"
        // key.
        invokeListener("onSaveProgress", result);
    }

    @Override
    public void onUIComplete(int errorCode, String extraInfo) {
        // The output and cover paths are sent with errorCode (0 when the video was made);
        // extraInfo is not forwarded.
        String coverPath = VideoGenerateKit.getInstance(mContext).getCoverPath();
        String path = VideoGenerateKit.getInstance(mContext).getVideoOutputPath();
        Map<String, Object> result = new HashMap<>(2, 1.0F);
        result.put("video_path", path);
        result.put("cover_path", coverPath);
        result.put("err_code", errorCode);
        invokeListener("onSaveComplete", result);
    }

    @Override
    public void onUICancel() {

    }
}
