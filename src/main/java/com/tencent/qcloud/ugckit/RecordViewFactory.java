/*
 * Builds a native recording view each time Dart creates one. The standard message codec decodes
 * its creation arguments, and the view gets the messenger and its view id.
 */
package com.tencent.qcloud.ugckit;

import android.app.Activity;
import android.content.Context;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

/** Makes the "ugckit/ugckit_video" views on the activity it was given. */
public class RecordViewFactory extends PlatformViewFactory {
    private final BinaryMessenger mMessenger;
    private final Activity mActivity;

    public RecordViewFactory(BinaryMessenger messenger, Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        mMessenger = messenger;
        mActivity = activity;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PlatformView create(Context context, int viewId, Object args) {
        // The engine's context is set aside for the stored activity; a non-map args makes the cast
        // throw.
        return new RecordView(mActivity, mMessenger, viewId, (Map<String, Object>) args);
    }
}
