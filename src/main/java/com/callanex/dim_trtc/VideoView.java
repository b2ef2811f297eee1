/*
 * Backs one Flutter platform view with a TXCloudVideoView render surface and its own method
 * channel named "dim_video" plus the view id. For example, view 3 listens on "dim_video3", so Dart
 * can address each view separately. The handlers attach a remote user's stream or the local camera
 * preview to this surface through the shared TRTCCloud, or detach it. Taps on the surface are sent
 * back to Dart as "onClick".
 */
package com.callanex.dim_trtc;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.tencent.trtc.TRTCCloud;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.Map;

public class VideoView implements PlatformView, MethodChannel.MethodCallHandler , View.OnClickListener {

    private final Context mContext;
    // 根据viewId，动态注册的channelName参见业务层，创建channelName对应的Channel
    private final MethodChannel mChannel;
    private final TXCloudVideoView mVideoView;
    private TRTCCloud mTRTCCloud;

    VideoView(Context context, BinaryMessenger binaryMessenger, int viewId, Map<String, Object> params) {
        mContext = context;

        mChannel = new MethodChannel(binaryMessenger, "dim_video" + viewId);
        mChannel.setMethodCallHandler(this);

        // This is the same singleton the plugin uses, so rooms entered through the plugin channel
        // are the ones rendered here.
        mTRTCCloud = TRTCCloud.sharedInstance(mContext);

        mVideoView = new TXCloudVideoView(mContext);
        mVideoView.setOnClickListener(this);
    }

    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        switch (call.method) {
            case "startRemoteView":
                startRemoteView(call, result);
                break;
            case "stopRemoteView":
                stopRemoteView(call, result);
                break;
            case "startLocalPreview":
                startLocalPreview(call, result);
                break;
            case "stopLocalPreview":
                stopLocalPreview(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    private void startRemoteView(MethodCall call, MethodChannel.Result result) {
        String userId = call.argument("user_id");
        // The fill mode is set just before attaching and is hard-coded to 0, so it overrides any
        // earlier setRemoteViewFillMode call for this user from the plugin channel.
        mTRTCCloud.setRemoteViewFillMode(userId, 0);
        mTRTCCloud.startRemoteView(userId, mVideoView);
        result.success(null);
    }

    private void stopRemoteView(MethodCall call, MethodChannel.Result result) {
        String userId = call.argument("user_id");
        mTRTCCloud.stopRemoteView(userId);
        result.success(null);
    }

    private void startLocalPreview(MethodCall call, MethodChannel.Result result) {
        // frontCamera must be present; a missing argument comes back null and unboxing it
        // throws.
        boolean frontCamera = call.argument("frontCamera");
        // Likewise resets the local fill mode to 0 each time the preview starts.
        mTRTCCloud.setLocalViewFillMode(0);
        mTRTCCloud.startLocalPreview(frontCamera, mVideoView);
        result.success(null);
    }

    private void stopLocalPreview(MethodCall call, MethodChannel.Result result) {
        mTRTCCloud.stopLocalPreview();
        result.success(null);
    }

    @Override
    public View getView() {
        return mVideoView;
    }

    @Override
    public void dispose() {
        // Only stops calls arriving on this view's channel; nothing here stops a remote view or
        // preview started on this surface.
        mChannel.setMethodCallHandler(null);
    }

    @Override
    public void onClick(View v) {
        // Sends no arguments; the Dart side tells views apart by the channel the call arrives on.
        mChannel.invokeMethod("onClick", null);
    }
}
