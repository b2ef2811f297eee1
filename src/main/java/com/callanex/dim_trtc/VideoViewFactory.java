/*
 * Builds a native video view each time Dart creates one. The standard message codec decodes its
 * creation arguments, and the view gets the plugin's messenger and its view id.
 */
package com.callanex.dim_trtc;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/** Makes the "dim_trtc/dim_video" views on the activity it was given. */
public class VideoViewFactory extends PlatformViewFactory {
    private final BinaryMessenger mMessenger;
    private final Activity mActivity;

    public VideoViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        mMessenger = messenger;
        mActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        // The engine's context is set aside for the stored activity. args must decode to a map or
        // null, or the unchecked cast throws.
        return new VideoView(mActivity, mMessenger, viewId, (Map<String, Object>) args);
    }
}
