// Stand-in for the LiteAV SDK's TXLiveBase (native code that cannot load on a JVM): its console
// logging switch.
package com.tencent.rtmp;

import android.util.Log;

public class TXLiveBase {
    public static void setConsoleEnabled(boolean enabled) {
        Log.i("TXLiveBase", "setConsoleEnabled " + enabled);
    }
}
