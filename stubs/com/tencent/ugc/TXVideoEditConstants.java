// Stand-in for the LiteAV SDK's TXVideoEditConstants: the editer's parameter and result classes and
// its codes.
package com.tencent.ugc;

import android.graphics.Bitmap;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXVideoEditConstants {
    public static final int VIDEO_COMPRESSED_720P = 3;
    public static final int BGM_ERR_UNREADABLE = -1001;

    public static class TXPreviewParam {
        public TXCloudVideoView videoView;
        public int renderMode;
    }

    /** What the decoder reports of a video: duration in ms, size in pixels, its first frame. */
    public static class TXVideoInfo {
        public long duration;
        public int width;
        public int height;
        public Bitmap coverImage;
    }

    public static class TXGenerateResult {
        public int retCode;
        public String descMsg;
    }
}
