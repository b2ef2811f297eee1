/*
 * Bridges the Flutter "dim_trtc" method channel to the process-wide TRTCCloud singleton.
 * registerWith creates the channel, installs one plugin instance as its handler, and registers the
 * "dim_trtc/dim_video" view factory. The views that factory creates fetch the same singleton, so
 * settings made here apply to what they render. The constructor turns off SDK console logging,
 * attaches a CustomTRTCCloudListener that is handed the channel, and applies default encoder
 * settings before any room is entered. onMethodCall routes each method name to a private handler
 * that reads arguments, forwards them to TRTCCloud and replies success(null); unknown names get
 * notImplemented.
 */
package com.callanex.dim_trtc;

import android.content.Context;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;

public class DimTrtcPlugin implements MethodChannel.MethodCallHandler {

    /**
     * Obtained through sharedInstance, so it is the same object VideoView uses; state such as fill
     * mode or encoder settings is shared between this channel and every video view.
     */
    private TRTCCloud mTRTCCloud;
    private Context mContext;

    private DimTrtcPlugin(@NonNull BinaryMessenger messenger, Context context, @NonNull MethodChannel channel
            , PlatformViewRegistry platformViewRegistry) {
        mContext = context;
        // This is a static switch, so it silences SDK console logs for the whole process, not just
        // this instance.
        TRTCCloud.setConsoleEnabled(false);
        mTRTCCloud = TRTCCloud.sharedInstance(context);
        // Set once at construction, before any enterRoom request can reach a handler, so room
        // callbacks have a receiver that holds the channel.
        mTRTCCloud.setListener(new CustomTRTCCloudListener(mContext, channel));
        initVideoEncoderParam();
    }

    /**
     * Entry point for the v1 Registrar embedding. Each call creates a new channel and handler on
     * the same name, so a second call replaces the first handler.
     */
    public static void registerWith(PluginRegistry.Registrar registrar) {
        final MethodChannel channel = new MethodChannel(registrar.messenger(), "dim_trtc");
        channel.setMethodCallHandler(new DimTrtcPlugin(registrar.messenger(), registrar.context(), channel,
                registrar.platformViewRegistry()));
        // This view-type string must match the one the Dart side passes when creating a platform
        // view. The factory gets the activity rather than the application context.
        registrar.platformViewRegistry().registerViewFactory("dim_trtc/dim_video"
                , new VideoViewFactory(registrar.messenger(), registrar.activity()));
    }

    @Override
    public void onMethodCall(MethodCall call, @NonNull MethodChannel.Result result) {
        // The case strings are the contract with Dart callers. A name not listed here returns
        // notImplemented, which Dart sees as MissingPluginException.
        switch (call.method) {
            case "enterRoom":
                enterRoom(call, result);
                break;
            case "exitRoom":
                exitRoom(result);
                break;
            case "setDefaultStreamRecvMode":
                setDefaultStreamRecvMode(call, result);
                break;
            case "muteRemoteAudio":
                muteRemoteAudio(call, result);
                break;
            case "setRemoteViewFillMode":
                setRemoteViewFillMode(call, result);
                break;
            case "setLocalViewFillMode":
                setLocalViewFillMode(call, result);
                break;
            case "startLocalAudio":
                startLocalAudio(call, result);
                break;
            case "stopLocalAudio":
                stopLocalAudio(call, result);
                break;
            case "setLocalViewRotation":
                setLocalViewRotation(call, result);
                break;
            case "setRemoteViewRotation":
                setRemoteViewRotation(call, result);
                break;
            case "setLocalViewMirror":
                setLocalViewMirror(call, result);
                break;
            case "setPriorRemoteVideoStreamType":
                setPriorRemoteVideoStreamType(call, result);
                break;
            case "switchCamera":
                switchCamera(call, result);
                break;
            case "enableEncSmallVideoStream":
                enableEncSmallVideoStream(call, result);
                break;
            case "setRemoteVideoStreamType":
                setRemoteVideoStreamType(call, result);
                break;
            case "setSystemVolumeType":
                setSystemVolumeType(call, result);
                break;
            case "enableAudioEarMonitoring":
                enableAudioEarMonitoring(call, result);
                break;
            case "setAudioRoute":
                setAudioRoute(call, result);
                break;
            default:
                result.notImplemented();
                break;
        }
    }

    /**
     * Reads four arguments and issues the join request. The (int) casts unbox Integer values, so
     * app_id and room_id must fit in 32 bits on the Dart side. The standard codec sends larger
     * ints as Long, which fails the cast with ClassCastException, and a null value throws
     * NullPointerException.
     */
    private void enterRoom(@NonNull MethodCall call, MethodChannel.Result result) {
        TRTCCloudDef.TRTCParams params = new TRTCCloudDef.TRTCParams();
        params.sdkAppId = (int) TrtcUtil.getParam(call, result, "app_id");
        params.userId = (String) TrtcUtil.getParam(call, result, "user_id");
        params.userSig = (String) TrtcUtil.getParam(call, result, "user_sign");
        params.roomId = (int) TrtcUtil.getParam(call, result, "room_id");
        mTRTCCloud.enterRoom(params, 0);
        // Replies as soon as the request is issued; nothing here waits for the SDK to confirm that
        // the room was joined.
        result.success(null);
    }

    private void exitRoom(MethodChannel.Result result) {
        mTRTCCloud.exitRoom();
        result.success(null);
    }

    private void setDefaultStreamRecvMode(MethodCall call, MethodChannel.Result result) {
        // Both flags are required, because casting a null argument to boolean throws before the
        // SDK call or the reply is made.
        boolean autoRecvAudio = (boolean) TrtcUtil.getParam(call, result, "autoRecvAudio");
        boolean autoRecvVideo = (boolean) TrtcUtil.getParam(call, result, "autoRecvVideo");
        mTRTCCloud.setDefaultStreamRecvMode(autoRecvAudio, autoRecvVideo);
        result.success(null);
    }

    private void muteRemoteAudio(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String userId = (String) TrtcUtil.getParam(call, result, "user_id");
        boolean mute = (boolean) TrtcUtil.getParam(call, result, "mute");
        mTRTCCloud.muteRemoteAudio(userId, mute);
        result.success(null);
    }

    private void setRemoteViewFillMode(MethodCall call, MethodChannel.Result result) {
        String userId = (String) TrtcUtil.getParam(call, result, "user_id");
        // The mode integer is passed through unchecked; its meaning comes from the SDK's fill-mode
        // constants.
        int mode = (int) TrtcUtil.getParam(call, result, "mode");
        mTRTCCloud.setRemoteViewFillMode(userId, mode);
        result.success(null);
    }

    private void setLocalViewFillMode(MethodCall call, MethodChannel.Result result) {
        int mode = (int) TrtcUtil.getParam(call, result, "mode");
        mTRTCCloud.setLocalViewFillMode(mode);
        result.success(null);
    }

    private void startLocalAudio(MethodCall call, MethodChannel.Result result) {
        mTRTCCloud.startLocalAudio();
        result.success(null);
    }

    private void stopLocalAudio(MethodCall call, MethodChannel.Result result) {
        mTRTCCloud.stopLocalAudio();
        result.success(null);
    }

    private void setLocalViewRotation(MethodCall call, MethodChannel.Result result) {
        // The rotation value goes straight to the SDK with no range check.
        int rotation = (int) TrtcUtil.getParam(call, result, "rotation");
        mTRTCCloud.setLocalViewRotation(rotation);
        result.success(null);
    }

    private void setRemoteViewRotation(MethodCall call, MethodChannel.Result result) {
        String userId = (String) TrtcUtil.getParam(call, result, "user_id");
        int rotation = (int) TrtcUtil.getParam(call, result, "rotation");
        mTRTCCloud.setRemoteViewRotation(userId, rotation);
        result.success(null);
    }

    private void setLocalViewMirror(MethodCall call, MethodChannel.Result result) {
        int mirrorType = (int) TrtcUtil.getParam(call, result, "mirrorType");
        mTRTCCloud.setLocalViewMirror(mirrorType);
        result.success(null);
    }

    private void setPriorRemoteVideoStreamType(MethodCall call, MethodChannel.Result result) {
        int streamType = (int) TrtcUtil.getParam(call, result, "streamType");
        mTRTCCloud.setPriorRemoteVideoStreamType(streamType);
        result.success(null);
    }

    private void switchCamera(MethodCall call, MethodChannel.Result result) {
        mTRTCCloud.switchCamera();
        result.success(null);
    }

    private void enableEncSmallVideoStream(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        boolean enable = (boolean) TrtcUtil.getParam(call, result, "enable");
        // smallVideoEncParam arrives as a JSON string, and fastjson maps its keys onto
        // TRTCVideoEncParam's fields. For example, {"videoFps":15,"videoBitrate":100} sets those
        // two fields and leaves the rest at their defaults.
        String smallVideoEncParam = (String) TrtcUtil.getParam(call, result, "smallVideoEncParam");
        mTRTCCloud.enableEncSmallVideoStream(enable, JSON.parseObject(smallVideoEncParam,
                TRTCCloudDef.TRTCVideoEncParam.class));
        result.success(null);
    }

    private void setRemoteVideoStreamType(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        String userId = (String) TrtcUtil.getParam(call, result, "user_id");
        // Takes a userId, so it targets one remote user, whereas setPriorRemoteVideoStreamType
        // takes none.
        int streamType = (int) TrtcUtil.getParam(call, result, "streamType");
        mTRTCCloud.setRemoteVideoStreamType(userId, streamType);
        result.success(null);
    }

    private void setSystemVolumeType(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        int type = (int) TrtcUtil.getParam(call, result, "type");
        mTRTCCloud.setSystemVolumeType(type);
        result.success(null);
    }

    private void enableAudioEarMonitoring(@NonNull MethodCall call, @NonNull MethodChannel.Result result) {
        boolean enable = (boolean) TrtcUtil.getParam(call, result, "enable");
        mTRTCCloud.enableAudioEarMonitoring(enable);
        result.success(null);
    }

    private void setAudioRoute(@NonNull MethodCall call, @NonNull MethodChannel.Result result){
        // The boolean picks one of two routes: true sends audio to the speaker, false to the
        // earpiece. No other route can be chosen through this method.
        boolean enable = (boolean) TrtcUtil.getParam(call, result, "enable");
        if(enable){
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);
        }else{
            mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE);
        }
        result.success(null);
    }

    /**
     * Fixed encoder defaults applied once from the constructor: 24 fps and a 1200 kbps bitrate,
     * with enableAdjustRes letting the SDK change resolution as conditions vary. The resolution
     * and mode numbers are written as literals, so any edit must keep them values the SDK accepts.
     */
    private void initVideoEncoderParam() {
        TRTCCloudDef.TRTCVideoEncParam encParam = new TRTCCloudDef.TRTCVideoEncParam();
        encParam.enableAdjustRes = true;
        encParam.videoFps = 24;
        encParam.videoResolution = 112;
        encParam.videoResolutionMode = 1;
        encParam.videoBitrate = 1200;
        mTRTCCloud.setVideoEncoderParam(encParam);
    }
}
