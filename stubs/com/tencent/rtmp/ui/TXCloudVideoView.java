// Stand-in for the LiteAV SDK's TXCloudVideoView, the view its engine renders video into. Nothing
// renders here: it is a plain FrameLayout that the SDK stand-ins attach to.
package com.tencent.rtmp.ui;

import android.content.Context;
import android.widget.FrameLayout;

public class TXCloudVideoView extends FrameLayout {
    public TXCloudVideoView(Context context) {
        super(context);
    }
}
