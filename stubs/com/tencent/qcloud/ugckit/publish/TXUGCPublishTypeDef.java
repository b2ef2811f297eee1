// Stand-in for the VOD upload SDK's TXUGCPublishTypeDef: what to upload, the result, the listener.
package com.tencent.qcloud.ugckit.publish;

public class TXUGCPublishTypeDef {
    public static final int PUBLISH_RESULT_OK = 0;
    public static final int PUBLISH_RESULT_INVALID_PARAM = 1001;
    public static final int PUBLISH_RESULT_FILE_ERROR = 1002;

    public static class TXPublishParam {
        public String signature;
        public String videoPath;
        public String coverPath;
    }

    public static class TXPublishResult {
        public int retCode;
        public String descMsg;
        public String videoId;
        public String videoURL;
        public String coverURL;
    }

    public interface ITXVideoPublishListener {
        void onPublishProgress(long uploadBytes, long totalBytes);

        void onPublishComplete(TXPublishResult result);
    }
}
