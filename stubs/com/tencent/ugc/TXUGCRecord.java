// Stand-in for the LiteAV SDK's TXUGCRecord, the camera recorder (native code that cannot load on a
// JVM, and a device). It keeps its state and logs each call. Recording needs the SDK's licence,
// which the licence stand-in refuses, so startRecord answers the licence failure and records nothing.
package com.tencent.ugc;

import android.content.Context;
import android.util.Log;

import com.tencent.liteav.basic.license.LicenceCheck;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TXUGCRecord {
    private static final String TAG = "TXUGCRecord";
    private static TXUGCRecord instance;

    private final Context context;
    private final TXUGCPartsManager partsManager = new TXUGCPartsManager();
    private TXCloudVideoView previewView;
    private boolean front;
    private int maxDuration;
    private int aspectRatio;
    private boolean recording;

    private TXUGCRecord(Context context) {
        this.context = context;
    }

    public static synchronized TXUGCRecord getInstance(Context context) {
        if (instance == null) {
            instance = new TXUGCRecord(context.getApplicationContext());
        }
        return instance;
    }

    /** Recording is refused by the licence, so the listener is never told of a recording. */
    public void setVideoRecordListener(TXRecordCommon.ITXVideoRecordListener listener) {
    }

    public int startCameraSimplePreview(TXRecordCommon.TXUGCSimpleConfig config, TXCloudVideoView view) {
        front = config.isFront;
        maxDuration = config.maxDuration;
        previewView = view;
        Log.i(TAG, "startCameraSimplePreview front=" + front + " maxDuration=" + maxDuration);
        return 0;
    }

    public void stopCameraPreview() {
        previewView = null;
        Log.i(TAG, "stopCameraPreview");
    }

    /** The view that shows the camera, null where there is no preview. */
    public TXCloudVideoView getPreviewView() {
        return previewView;
    }

    public int startRecord(String videoPath, String coverPath) {
        int licence = LicenceCheck.a().a(context);
        if (licence != 0) {
            Log.i(TAG, "startRecord " + videoPath + " refused: licence " + licence);
            return TXRecordCommon.START_RECORD_ERR_LICENCE_VERIFICATION_FAILED;
        }
        recording = true;
        return TXRecordCommon.START_RECORD_OK;
    }

    public int pauseRecord() {
        Log.i(TAG, "pauseRecord recording=" + recording);
        return recording ? 0 : -1;
    }

    public int stopRecord() {
        Log.i(TAG, "stopRecord recording=" + recording);
        boolean was = recording;
        recording = false;
        return was ? 0 : -1;
    }

    public TXUGCPartsManager getPartsManager() {
        return partsManager;
    }

    public void switchCamera(boolean isFront) {
        front = isFront;
        Log.i(TAG, "switchCamera front=" + front);
    }

    public boolean isFrontCamera() {
        return front;
    }

    public void setAspectRatio(int ratio) {
        aspectRatio = ratio;
        Log.i(TAG, "setAspectRatio " + ratio);
    }

    public int getAspectRatio() {
        return aspectRatio;
    }

    public void release() {
        stopRecord();
        stopCameraPreview();
        Log.i(TAG, "release");
    }
}
