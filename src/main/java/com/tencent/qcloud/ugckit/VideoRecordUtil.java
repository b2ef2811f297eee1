package com.tencent.qcloud.ugckit;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class VideoRecordUtil {
    /** A new file in the TXUGC folder of the app's storage: TXUGC/TXVideo_<time>.mp4. */
    public static String getCustomVideoOutputPath(Context context) {
        File folder = new File(context.getExternalFilesDir(null), "TXUGC");
        folder.mkdirs();
        String time = new SimpleDateFormat("yyyyMMdd_HHmmssSSS", Locale.US).format(new Date());
        return new File(folder, "TXVideo_" + time + ".mp4").getAbsolutePath();
    }
}
