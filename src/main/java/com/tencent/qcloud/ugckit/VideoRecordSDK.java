/*
 * Wraps a single recorder that initSDK fetches and releaseRecord drops. While none is held, the
 * calls that use it skip it or return an error code, except startCameraPreview. The preview takes
 * its longest duration from the config at that moment and registers this object with the recorder.
 * The recorder's events, progress and results then pass through to the one view listener set here.
 */
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.os.Bundle;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.ugc.TXRecordCommon;
import com.tencent.ugc.TXUGCRecord;

/** The one recorder of the app, with the config it was given and the listener of its view. */
public class VideoRecordSDK implements TXRecordCommon.ITXVideoRecordListener {
    public static final int START_RECORD_SUCC = 0;
    private static final VideoRecordSDK sInstance = new VideoRecordSDK();

    private TXUGCRecord mRecordSDK;
    /**
     * Until initConfig runs, the config's longest duration is 0.
     */
    private UGCKitRecordConfig mConfig = new UGCKitRecordConfig();
    private OnVideoRecordListener mOnVideoRecordListener;

    public interface OnVideoRecordListener {
        void onRecordProgress(long milliSecond);

        void onRecordEvent();

        void onRecordComplete(TXRecordCommon.TXRecordResult result);
    }

    public static VideoRecordSDK getInstance() {
        return sInstance;
    }

    /**
     * Repeat calls keep the recorder already held; after releaseRecord a new one is fetched.
     */
    public void initSDK(Context context) {
        if (mRecordSDK == null) {
            mRecordSDK = TXUGCRecord.getInstance(context);
        }
    }

    public TXUGCRecord getRecorder() {
        return mRecordSDK;
    }

    public void setVideoRecordListener(OnVideoRecordListener listener) {
        mOnVideoRecordListener = listener;
    }

    public void initConfig(UGCKitRecordConfig config) {
        mConfig = config;
    }

    /**
     * initSDK must have run first, since the recorder is used here without a check.
     */
    public void startCameraPreview(TXCloudVideoView videoView) {
        TXRecordCommon.TXUGCSimpleConfig simpleConfig = new TXRecordCommon.TXUGCSimpleConfig();
        simpleConfig.maxDuration = mConfig.mMaxDuration;
        mRecordSDK.setVideoRecordListener(this);
        mRecordSDK.startCameraSimplePreview(simpleConfig, videoView);
    }

    public void stopCameraPreview() {
        if (mRecordSDK != null) {
            mRecordSDK.stopCameraPreview();
        }
    }

    /** Records into a new file of VideoRecordUtil, with its cover beside it. */
    public int startRecord(Context context) {
        if (mRecordSDK == null) {
            return TXRecordCommon.START_RECORD_ERR_NOT_INIT;
        }
        String videoPath = VideoRecordUtil.getCustomVideoOutputPath(context);
        String coverPath = videoPath.replace(".mp4", ".jpg");
        int result = mRecordSDK.startRecord(videoPath, coverPath);
        return result == TXRecordCommon.START_RECORD_OK ? START_RECORD_SUCC : result;
    }

    public void stopRecord() {
        if (mRecordSDK != null) {
            mRecordSDK.stopRecord();
        }
    }

    public void pauseRecord() {
        if (mRecordSDK != null) {
            mRecordSDK.pauseRecord();
        }
    }

    public void deleteAllParts() {
        if (mRecordSDK != null) {
            mRecordSDK.getPartsManager().deleteAllParts();
        }
    }

    public void releaseRecord() {
        if (mRecordSDK != null) {
            // The listener is detached before release, so the released recorder no longer holds
            // this object. The field is then cleared, so later calls skip the recorder until
            // initSDK runs again.
            mRecordSDK.setVideoRecordListener(null);
            mRecordSDK.release();
        }
        mRecordSDK = null;
    }

    @Override
    public void onRecordEvent(int event, Bundle param) {
        if (mOnVideoRecordListener != null) {
            mOnVideoRecordListener.onRecordEvent();
        }
    }

    @Override
    public void onRecordProgress(long milliSecond) {
        if (mOnVideoRecordListener != null) {
            mOnVideoRecordListener.onRecordProgress(milliSecond);
        }
    }

    @Override
    public void onRecordComplete(TXRecordCommon.TXRecordResult result) {
        if (mOnVideoRecordListener != null) {
            mOnVideoRecordListener.onRecordComplete(result);
        }
    }
}
