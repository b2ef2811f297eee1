// Stand-in for the LiteAV SDK's TXVideoEditer, the video editor (native code that cannot load on a
// JVM, and a renderer). It keeps its state and logs each call; media facts and frames come from
// Android's MediaMetadataRetriever. Generating a video needs the SDK's licence, which the licence
// stand-in refuses, so generation completes with the licence failure and writes no file.
package com.tencent.ugc;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.liteav.basic.license.LicenceCheck;

public class TXVideoEditer {
    private static final String TAG = "TXVideoEditer";

    private final Context context;
    private String videoPath;
    private long cutStart, cutEnd;
    private long playStart = -1, playEnd = -1;
    private String bgmPath;
    private float bgmVolume = 1, videoVolume = 1;
    private long bgmStart, bgmEnd;
    private int rotation;
    private TXVideoGenerateListener generateListener;
    private boolean released;

    public interface TXThumbnailListener {
        void onThumbnail(int index, long timeMs, Bitmap bitmap);
    }

    public interface TXVideoGenerateListener {
        void onGenerateProgress(float progress);

        void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result);
    }

    public TXVideoEditer(Context context) {
        this.context = context;
    }

    private void log(String message) {
        Log.i(TAG, message);
    }

    public void initWithPreview(TXVideoEditConstants.TXPreviewParam param) {
        log("initWithPreview renderMode=" + param.renderMode);
    }

    public int setVideoPath(String path) {
        videoPath = path;
        log("setVideoPath " + path);
        return 0;
    }

    public void setCutFromTime(long startTime, long endTime) {
        cutStart = startTime;
        cutEnd = endTime;
        log("setCutFromTime " + startTime + " " + endTime);
    }

    public void startPlayFromTime(long startTime, long endTime) {
        playStart = startTime;
        playEnd = endTime;
        log("startPlayFromTime " + startTime + " " + endTime);
    }

    public void stopPlay() {
        playStart = playEnd = -1;
        log("stopPlay");
    }

    /** The range being played, null where nothing plays. */
    public long[] getPlayRange() {
        return playStart < 0 ? null : new long[] {playStart, playEnd};
    }

    public long[] getCutRange() {
        return new long[] {cutStart, cutEnd};
    }

    /** Sets the background music: 0 for a readable file or null (no music), an error otherwise. */
    public int setBGM(String path) {
        if (path != null && TXVideoInfoReader.getInstance(context).getVideoFileInfo(path) == null) {
            log("setBGM " + path + " unreadable");
            return TXVideoEditConstants.BGM_ERR_UNREADABLE;
        }
        bgmPath = path;
        log("setBGM " + path);
        return 0;
    }

    public String getBGM() {
        return bgmPath;
    }

    public void setBGMVolume(float volume) {
        bgmVolume = volume;
        log("setBGMVolume " + volume);
    }

    public float getBGMVolume() {
        return bgmVolume;
    }

    public void setVideoVolume(float volume) {
        videoVolume = volume;
        log("setVideoVolume " + volume);
    }

    public float getVideoVolume() {
        return videoVolume;
    }

    public void setBGMLoop(boolean loop) {
        log("setBGMLoop " + loop);
    }

    public void setBGMStartTime(long startTime, long endTime) {
        bgmStart = startTime;
        bgmEnd = endTime;
        log("setBGMStartTime " + startTime + " " + endTime);
    }

    public long[] getBGMRange() {
        return new long[] {bgmStart, bgmEnd};
    }

    public void setRenderRotation(int rotation) {
        this.rotation = rotation;
        log("setRenderRotation " + rotation);
    }

    public int getRenderRotation() {
        return rotation;
    }

    /** count frames of the video at even times, one by one on a background thread. */
    public void getThumbnail(int count, int width, int height, boolean fast, TXThumbnailListener listener) {
        final String path = videoPath;
        log("getThumbnail " + count);
        new Thread(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                long duration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                for (int i = 0; i < count && !released; i++) {
                    long timeMs = duration * i / count;
                    Bitmap frame = retriever.getFrameAtTime(timeMs * 1000);
                    if (frame != null) {
                        listener.onThumbnail(i, timeMs, Bitmap.createScaledBitmap(frame, width, height, true));
                    }
                }
            } catch (RuntimeException e) {
                Log.w(TAG, "getThumbnail " + path + ": " + e);
            }
        }, "thumbnails").start();
    }

    public void setVideoGenerateListener(TXVideoGenerateListener listener) {
        generateListener = listener;
    }

    public void generateVideo(int videoCompressed, String videoOutputPath) {
        log("generateVideo " + videoCompressed + " " + videoOutputPath + " from " + cutStart + " to " + cutEnd);
        int licence = LicenceCheck.a().a(context);
        // Generation ends with the licence's answer; this stand-in renders no video.
        TXVideoEditConstants.TXGenerateResult result = new TXVideoEditConstants.TXGenerateResult();
        result.retCode = licence;
        result.descMsg = "licence answered " + licence;
        final TXVideoGenerateListener listener = generateListener;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onGenerateComplete(result);
            }
        });
    }

    public void release() {
        if (released) {
            return;
        }
        released = true;
        stopPlay();
        generateListener = null;
        log("release");
    }
}
