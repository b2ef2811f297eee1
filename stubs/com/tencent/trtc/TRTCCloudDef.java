// Stand-in for the TRTC SDK's TRTCCloudDef: the parameter classes and constants the project uses.
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;

    /** Where and as whom to enter a room. */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
    }

    /** Video encoder settings. */
    public static class TRTCVideoEncParam {
        public int videoResolution;
        public int videoResolutionMode;
        public int videoFps;
        public int videoBitrate;
        public boolean enableAdjustRes;

        @Override
        public String toString() {
            return "{videoResolution=" + videoResolution + ", videoResolutionMode=" + videoResolutionMode
                    + ", videoFps=" + videoFps + ", videoBitrate=" + videoBitrate
                    + ", enableAdjustRes=" + enableAdjustRes + "}";
        }
    }
}
