/*
 * Exposes the video SDK to Flutter through the "ugckit" channel and registers three platform-view
 * factories, one each for recording, editing and cutting. registerWith stores the context,
 * activity and content resolver in static fields that the handlers read, so it must run before any
 * call arrives. onMethodCall dispatches by method name to licence setup, listing local video and
 * audio, building a thumbnail off the main thread, and uploading a video. Replies are JSON
 * strings, converted bitmaps or booleans. Failures reply null or false rather than an error.
 */
package com.tencent.qcloud.ugckit;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.tencent.liteav.basic.license.LicenceCheck;
import com.tencent.qcloud.ugckit.choose_video.AudioUtils;
import com.tencent.qcloud.ugckit.choose_video.PickerManagerKit;
import com.tencent.qcloud.ugckit.choose_video.TCVideoFileInfo;
import com.tencent.qcloud.ugckit.edit.CutVideoViewFactory;
import com.tencent.qcloud.ugckit.edit.EditViewFactory;
import com.tencent.qcloud.ugckit.publish.TXUGCPublish;
import com.tencent.qcloud.ugckit.publish.TXUGCPublishTypeDef;
import com.tencent.rtmp.TXLiveBase;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * FlutterPlugin for the UGCKit video cloud service
 */
public class UgckitPlugin implements MethodChannel.MethodCallHandler {

    /**
     * These are static, so every plugin instance shares the values from the latest registerWith
     * call.
     */
    private static Context mContext;
    private static ContentResolver mContentResolver;
    private static Activity mActivity;

    /**
     * Held in a static field so the object stays referenced after initVideoSDK returns.
     */
    private static LicenceCheck mUGCLicenseNewCheck;

    /**
     * Plugin registration.
     * This provides no lifecycle protection
     * e.g. attaching to a soon-to-be-destroyed activity
     * or context.
     **/
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "ugckit");
        channel.setMethodCallHandler(new UgckitPlugin());
        mContext = registrar.context();
        mActivity = registrar.activity();
        mContentResolver = mContext.getApplicationContext().getContentResolver();

        // These view type strings must match the ones the Dart side uses to create the platform
        // views.
        registrar.platformViewRegistry().registerViewFactory("ugckit/ugckit_video", new RecordViewFactory(registrar.messenger(), registrar.activity()));
        registrar.platformViewRegistry().registerViewFactory("ugckit/ugckit_edit", new EditViewFactory(registrar.messenger(), registrar.activity()));
        registrar.platformViewRegistry().registerViewFactory("ugckit/ugckit_cut", new CutVideoViewFactory(registrar.messenger(), registrar.activity()));
    }

    @Override
    public void onMethodCall(MethodCall call, MethodChannel.Result result) {
        if (call.method.equals("initVideoSDK")) {
            try {
                // Unboxing a missing isShowLog throws, which is caught and replies
                // false.
                boolean isShowLog = call.argument("isShowLog");
                // The key and the licence URL are passed on unchecked. A missing value arrives as
                // null.
                String key = call.argument("key");
                String licenseUrl = call.argument("licence_url");

                mUGCLicenseNewCheck = LicenceCheck.a();
                mUGCLicenseNewCheck.a(mContext, licenseUrl, key);
                // isShowLog decides whether SDK logging goes to the console.
                TXLiveBase.setConsoleEnabled(isShowLog);
                result.success(true);
            } catch (Exception e) {
                result.success(false);
            }
        } else if (call.method.equals("getLocalVideoInfo")) {
            getLocalVideoInfo(result);
        } else if (call.method.equals("getLocalAudioInfo")) {
            getLocalAudioInfo(result);
        } else if (call.method.equals("getVideoThumbData")) {
            final String video_path = call.argument("video_path");
            getVideoThumbData(video_path, result);
        } else if (call.method.equals("publishVideo")) {
            final String video_path = call.argument("video_path");
            final String cover_path = call.argument("cover_path");
            final String sig = call.argument("sig");
            // sig becomes the publish signature, and the cover path may be whatever Dart supplied.
            publishVideo(video_path, cover_path, sig, result);
        } else {
            result.notImplemented();
        }
    }

    public void getLocalAudioInfo(MethodChannel.Result result) {
        try {
            // The audio list is serialized to JSON. Any exception replies null instead of an
            // error.
            result.success(JSON.toJSONString(AudioUtils.getmusic(mContext)));
        } catch (Exception e) {
            result.success(null);
        }
    }

    public void getLocalVideoInfo(MethodChannel.Result result) {
        try {
            AudioUtils.getmusic(mContext);
            PickerManagerKit pickerManagerKit = PickerManagerKit.getInstance(mContext);
            ArrayList<TCVideoFileInfo> videos = pickerManagerKit.getAllVideo();
            ArrayList<TCVideoFileInfo> listedVideos = new ArrayList<TCVideoFileInfo>();
            for (int i = 0; i < videos.size(); i++) {
                TCVideoFileInfo videoInfo = videos.get(i);
                String filePath = videoInfo.getFilePath();
                // Any video whose path contains "TXVideo" is left out, so "/sdcard/TXVideo_1.mp4"
                // would not be listed. All other videos are returned in the order getAllVideo
                // gives them.
                if (!filePath.contains("TXVideo")) {
                    listedVideos.add(videoInfo);
                }
            }
            result.success(JSON.toJSONString(listedVideos));
        } catch (Exception e) {
            result.success(null);
        }
    }

    public void getVideoThumbData(final String filePath, final MethodChannel.Result result) {
        // The thumbnail is built on a new thread so the caller is not blocked. The reply is then
        // posted back through runOnUiThread, because Flutter channel replies must be sent on the
        // main thread.
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = PickerManagerKit.getVideoThumbnail(mContext, mContentResolver, filePath);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // If no thumbnail could be made, Dart receives null.
                        if (bitmap == null) {
                            result.success(null);
                        } else {
                            result.success(PickerManagerKit.Bitmap2Bytes(bitmap));
                        }
                    }
                });
            }
        }).start();
    }

    public void publishVideo(final String video_path, final String cover_path, final String sig, final MethodChannel.Result mResult) {
        final TXUGCPublish publish = new TXUGCPublish(mContext);
        TXUGCPublishTypeDef.TXPublishParam param = new TXUGCPublishTypeDef.TXPublishParam();
        param.signature = sig;
        param.videoPath = video_path;
        param.coverPath = cover_path;
        publish.publishVideo(param);
        // Progress callbacks are ignored. The Dart call stays pending until onPublishComplete
        // runs.
        publish.setListener(new TXUGCPublishTypeDef.ITXVideoPublishListener() {
            @Override
            public void onPublishProgress(long progress, long max) {

            }

            @Override
            public void onPublishComplete(final TXUGCPublishTypeDef.TXPublishResult result) {
                // On success the log shows the video URL, and otherwise it shows the error
                // description.
                String msg = (result.retCode == 0 ? result.videoURL : result.descMsg);
                Log.d("RV:", result.retCode + " Msg:" + msg);
                // Only retCode 0 counts as success, and it replies with JSON holding cover_url,
                // video_id and video_url. Any other code replies null, so descMsg does not reach
                // Dart.
                if (result.retCode == 0) {
                    Map<String, Object> arguments = new HashMap<>(2, 1.0F);
                    arguments.put("cover_url", result.coverURL);
                    arguments.put("video_id", result.videoId);
                    arguments.put("video_url", result.videoURL);
                    mResult.success(JSON.toJSONString(arguments));
                } else {
                    mResult.success(null);
                }

            }
        });
    }
}
