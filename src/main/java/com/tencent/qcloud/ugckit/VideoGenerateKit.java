/*
 * Produces the edited video through the editer that VideoEditerSDK shares. startGenerate picks a
 * fresh output path, applies the kept cut range and starts the SDK, which then calls back with
 * progress and a result. On completion the output's info is read and kept, and its cover image is
 * saved next to the video. The UI listener from BaseGenerateKit hears of progress, a cancel or the
 * final code. The paths and info describe the last run and are replaced by the next.
 */
package com.tencent.qcloud.ugckit;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.qcloud.ugckit.edit.BaseGenerateKit;
import com.tencent.qcloud.ugckit.edit.VideoEditerSDK;
import com.tencent.ugc.TXVideoEditConstants;
import com.tencent.ugc.TXVideoEditer;
import com.tencent.ugc.TXVideoInfoReader;

import java.io.FileOutputStream;
import java.io.IOException;

/** Makes the edited video: the kept cut range into a new file, with a cover picture beside it. */
public class VideoGenerateKit extends BaseGenerateKit implements TXVideoEditer.TXVideoGenerateListener {
    private static VideoGenerateKit sInstance;
    private final Context mContext;
    private int mVideoResolution = TXVideoEditConstants.VIDEO_COMPRESSED_720P;
    private String mVideoOutputPath;
    private String mCoverPath;
    private TXVideoEditConstants.TXVideoInfo mVideoInfo;

    private VideoGenerateKit(Context context) {
        mContext = context;
    }

    /**
     * The application context is kept, so the shared instance holds no activity; contexts passed
     * by later callers are ignored.
     */
    public static synchronized VideoGenerateKit getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new VideoGenerateKit(context.getApplicationContext());
        }
        return sInstance;
    }

    public void setVideoResolution(int resolution) {
        mVideoResolution = resolution;
    }

    public void startGenerate() {
        TXVideoEditer editer = VideoEditerSDK.getInstance().getEditer();
        if (editer == null) {
            // Without an editer the UI is told to cancel, and the previous paths stay as they
            // were.
            onUICancel();
            return;
        }
        mVideoOutputPath = VideoRecordUtil.getCustomVideoOutputPath(mContext);
        // The cover takes the video's name with .jpg, so TXVideo_x.mp4 becomes TXVideo_x.jpg in
        // the same folder.
        mCoverPath = mVideoOutputPath.replace(".mp4", ".jpg");
        // The range is applied again here, so a range kept before this editer existed still
        // counts.
        editer.setCutFromTime(VideoEditerSDK.getInstance().getCutterStartTime(),
                VideoEditerSDK.getInstance().getCutterEndTime());
        editer.setVideoGenerateListener(this);
        editer.generateVideo(mVideoResolution, mVideoOutputPath);
    }

    public String getVideoOutputPath() {
        return mVideoOutputPath;
    }

    public String getCoverPath() {
        return mCoverPath;
    }

    /** The last generated video's info, null where generation failed or the output is unreadable. */
    public TXVideoEditConstants.TXVideoInfo getVideoInfo() {
        return mVideoInfo;
    }

    private void onUICancel() {
        if (mOnUpdateUIListener != null) {
            mOnUpdateUIListener.onUICancel();
        }
    }

    @Override
    public void onGenerateProgress(float progress) {
        if (mOnUpdateUIListener != null) {
            mOnUpdateUIListener.onUIProgress(progress);
        }
    }

    @Override
    public void onGenerateComplete(TXVideoEditConstants.TXGenerateResult result) {
        // Info is read only for code 0; any other code leaves mVideoInfo null.
        TXVideoEditConstants.TXVideoInfo info = result.retCode == 0
                ? TXVideoInfoReader.getInstance(mContext).getVideoFileInfo(mVideoOutputPath) : null;
        mVideoInfo = info;
        // Every outcome completes with the generator's code; the cover is written when the output
        // can be read.
        if (info != null && info.coverImage != null) {
            try (FileOutputStream out = new FileOutputStream(mCoverPath)) {
                info.coverImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The listener hears of completion after the cover is written, so on success the file is
        // in place when it reacts, unless writing it failed.
        if (mOnUpdateUIListener != null) {
            mOnUpdateUIListener.onUIComplete(result.retCode, result.descMsg);
        }
    }
}
