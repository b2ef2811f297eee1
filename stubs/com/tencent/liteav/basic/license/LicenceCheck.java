// Stand-in for the LiteAV SDK's LicenceCheck, which asks Tencent's licence server. That server
// cannot be had, so this stand-in always refuses: no key passes, and the SDK's licensed features
// (recording, video generation) stay refused.
package com.tencent.liteav.basic.license;

import android.content.Context;
import android.util.Log;

public class LicenceCheck {
    /** The answer to every licence request. */
    public static final int LICENCE_REFUSED = -5;
    private static final LicenceCheck INSTANCE = new LicenceCheck();
    private String url;

    public static LicenceCheck a() {
        return INSTANCE;
    }

    /** Asks the licence server about the key at url: refused. */
    public int a(Context context, String url, String key) {
        this.url = url;
        return a(context);
    }

    /** The licence that a licensed feature asks for: refused. */
    public int a(Context context) {
        Log.w("LicenceCheck", "licence refused (" + url + ")");
        return LICENCE_REFUSED;
    }
}
