// Stand-in for the OSN IM SDK's OsnUtils (the SDK is served by no registry): its log.
package com.ospn.osnsdk.utils;

import android.util.Log;

public class OsnUtils {
    public static void logInfo(String info) {
        Log.i("OSN", info);
    }
}
