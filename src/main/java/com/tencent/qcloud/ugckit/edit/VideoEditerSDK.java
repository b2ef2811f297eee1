/*
 * Holds the app's single editer and what it works on: the video path, its info and the kept cut
 * range. Setters store each value and pass it to the editer only if one exists at that moment.
 * PlayerManagerKit and VideoGenerateKit read the range back from here. The info is read from the
 * file on first request and kept until it is replaced or cleared.
 */
package com.tencent.qcloud.ugckit.edit;

import android.content.Context;

import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

/** The one video editer of the app, with the video, its info and the cut range it works on. */
public class VideoEditerSDK {
    private static final VideoEditerSDK sInstance = new VideoEditerSDK();

    private TXVideoEditer mTXVideoEditer;
    private TXVideoEditConstants.TXVideoInfo mTXVideoInfo;
    private String mVideoPath;
    private long mCutterStartTime;
    private long mCutterEndTime;

    public static VideoEditerSDK getInstance() {
        return sInstance;
    }

    public void initSDK(Context context) {
        mTXVideoEditer = new TXVideoEditer(context);
    }

    public TXVideoEditer getEditer() {
        return mTXVideoEditer;
    }

    /**
     * A second release does nothing, since the field is nulled after the first.
     */
    public void releaseSDK() {
        if (mTXVideoEditer != null) {
            mTXVideoEditer.release();
            mTXVideoEditer = null;
        }
    }

    /** Forgets the video, its info and the cut range. */
    public void clear() {
        mVideoPath = null;
        mTXVideoInfo = null;
        // The editer itself is kept; only releaseSDK drops it.
        mCutterStartTime = mCutterEndTime = 0;
    }

    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        if (mTXVideoEditer != null) {
            mTXVideoEditer.setVideoPath(videoPath);
        }
    }

    public void setTXVideoInfo(TXVideoEditConstants.TXVideoInfo info) {
        mTXVideoInfo = info;
    }

    /** The kept info, or that of the kept video where none is kept. */
    public TXVideoEditConstants.TXVideoInfo getTXVideoInfo(Context context) {
        if (mTXVideoInfo == null && mVideoPath != null) {
            // A found info is read once per video and then reused; a null result is read again on
            // the next call.
            mTXVideoInfo = TXVideoInfoReader.getInstance(context).getVideoFileInfo(mVideoPath);
        }
        return mTXVideoInfo;
    }

    public void setCutterStartTime(long startTime, long endTime) {
        mCutterStartTime = startTime;
        mCutterEndTime = endTime;
        if (mTXVideoEditer != null) {
            mTXVideoEditer.setCutFromTime(startTime, endTime);
        }
    }

    public long getCutterStartTime() {
        return mCutterStartTime;
    }

    public long getCutterEndTime() {
        return mCutterEndTime;
    }

    /** Thumbnails of the video, one every interval ms. */
    public void initThumbnailList(Context context, TXVideoEditer.TXThumbnailListener listener, int interval) {
        TXVideoEditConstants.TXVideoInfo info = getTXVideoInfo(context);
        // A non-positive interval returns before the division below could fail.
        if (info == null || mTXVideoEditer == null || interval <= 0) {
            return;
        }
        // The count is the duration over the interval, truncated: 10500 and 1000 give 10
        // thumbnails, each 100 by 100.
        mTXVideoEditer.getThumbnail((int) (info.duration / interval), 100, 100, false, listener);
    }
}
