/*
 * Drives the dim_trtc plugin from a fake Dart side under Robolectric. DartSide sends method calls
 * on named channels and waits for replies, records every message sent back in dart.sent, and
 * builds platform views. TRTCCloud's shared instance records each call's arguments, read back by
 * lastCall, and exposes its room and views. Each test checks both the reply Dart gets and what
 * reached the SDK, and for events the messages in dart.sent.
 */
package com.callanex.dim_trtc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fentedor.flutter.dim.DartSide;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.platform.PlatformView;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric supplies the Android classes on the JVM, so the activity, views and channels work
 * without a device.
 */
@RunWith(RobolectricTestRunner.class)
public class DimTrtcPluginTest {
    private final DartSide dart = new DartSide();
    /**
     * The assertions rely on this being the same object the plugin drives.
     */
    private final TRTCCloud sdk = TRTCCloud.sharedInstance(dart.activity);

    private DartSide.Reply call(String method, Object arguments) {
        // Waits up to 500 for the plugin's reply on channel dim_trtc.
        return dart.call("dim_trtc", method, arguments, 500);
    }

    private DartSide.Sent lastSent() {
        // Idling first lets queued callbacks reach dart.sent before the last one is taken.
        dart.idle(50);
        return dart.sent.get(dart.sent.size() - 1);
    }

    @Test
    public void enterRoomReachesTheSdkAndAnswersThroughTheListener() {
        assertEquals("success null", call("enterRoom",
                Map.of("app_id", 1400, "room_id", 8, "user_id", "ann", "user_sign", "sig")).toString());
        // The SDK sees app id, room and user in order, followed by a 0 the plugin adds.
        assertEquals(List.of(1400, 8, "ann", 0), sdk.lastCall("enterRoom"));
        DartSide.Sent entered = lastSent();
        assertEquals("dim_trtc onEnterRoom", entered.channel() + " " + entered.method());
        // A positive result marks a successful entry.
        assertTrue((Long) ((Map<?, ?>) entered.arguments()).get("result") > 0);

        // App id 0 makes the entry fail. An onError message comes first, then onEnterRoom with a
        // negative result, so the error is second from last.
        call("enterRoom", Map.of("app_id", 0, "room_id", 8, "user_id", "ann", "user_sign", "sig"));
        dart.idle(50);
        DartSide.Sent error = dart.sent.get(dart.sent.size() - 2);
        assertEquals("onError", error.method());
        assertTrue((Long) ((Map<?, ?>) lastSent().arguments()).get("result") < 0);

        assertEquals("success null", call("exitRoom", null).toString());
        // Leaving clears the SDK's room, and the exit reaches Dart with reason 0.
        assertNull(sdk.getRoom());
        assertEquals("onExitRoom", lastSent().method());
        assertEquals(0, ((Map<?, ?>) lastSent().arguments()).get("reason"));
    }

    @Test
    public void missingArgumentIsNamedAndGoesNoFurther() {
        List<Object> before = sdk.lastCall("setRemoteViewRotation");
        // The rotation argument is left out on purpose.
        DartSide.Reply reply = call("setRemoteViewRotation", Map.of("user_id", "bob"));
        assertEquals("error", reply.code);
        assertTrue(((String) reply.value).contains("rotation"));
        // The unchanged last call shows that getParam's throw stopped the plugin before it reached
        // the SDK.
        assertEquals(before, sdk.lastCall("setRemoteViewRotation"));
    }

    @Test
    public void settersReachTheSdk() {
        // Each row holds the method, its arguments and the values the SDK must receive; the method
        // name labels any failure.
        Object[][] cases = {
            {"setDefaultStreamRecvMode", Map.of("autoRecvAudio", true, "autoRecvVideo", false), List.of(true, false)},
            {"muteRemoteAudio", Map.of("user_id", "bob", "mute", true), List.of("bob", true)},
            {"setRemoteViewFillMode", Map.of("user_id", "bob", "mode", 1), List.of("bob", 1)},
            {"setLocalViewFillMode", Map.of("mode", 1), List.of(1)},
            {"startLocalAudio", null, List.of()},
            {"stopLocalAudio", null, List.of()},
            {"setLocalViewRotation", Map.of("rotation", 2), List.of(2)},
            {"setRemoteViewRotation", Map.of("user_id", "bob", "rotation", 3), List.of("bob", 3)},
            {"setLocalViewMirror", Map.of("mirrorType", 2), List.of(2)},
            {"setPriorRemoteVideoStreamType", Map.of("streamType", 1), List.of(1)},
            {"switchCamera", null, List.of()},
            {"setRemoteVideoStreamType", Map.of("user_id", "bob", "streamType", 1), List.of("bob", 1)},
            {"setSystemVolumeType", Map.of("type", 2), List.of(2)},
            {"enableAudioEarMonitoring", Map.of("enable", true), List.of(true)},
            {"setAudioRoute", Map.of("enable", false), List.of(TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE)},
        };
        for (Object[] c : cases) {
            assertEquals((String) c[0], "success null", call((String) c[0], c[1]).toString());
            assertEquals((String) c[0], c[2], sdk.lastCall((String) c[0]));
        }
        // enable true selects the speaker, and false the earpiece.
        call("setAudioRoute", Map.of("enable", true));
        assertEquals(List.of(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER), sdk.lastCall("setAudioRoute"));
        assertEquals("notImplemented", call("startScreenCapture", null).toString());
    }

    @Test
    public void smallStreamJsonLandsInTheEncoderFields() {
        // The small-stream parameters arrive as a JSON string and are parsed into the SDK's
        // parameter fields.
        call("enableEncSmallVideoStream", Map.of("enable", true, "smallVideoEncParam",
                "{\"videoResolution\":104,\"videoResolutionMode\":1,\"videoFps\":15,\"videoBitrate\":300,\"enableAdjustRes\":true}"));
        assertEquals(true, sdk.lastCall("enableEncSmallVideoStream").get(0));
        assertEquals("{videoResolution=104, videoResolutionMode=1, videoFps=15, videoBitrate=300, enableAdjustRes=true}",
                sdk.lastCall("enableEncSmallVideoStream").get(1).toString());
        // After the call the main encoder is expected to hold these values as well.
        assertEquals("{videoResolution=112, videoResolutionMode=1, videoFps=24, videoBitrate=1200, enableAdjustRes=true}",
                sdk.lastCall("setVideoEncoderParam").get(0).toString());
    }

    @Test
    public void videoViewShowsCamerasAndUsersAndReportsTaps() {
        // View id 3 gives the view its own channel, dim_video3, which the calls below use.
        PlatformView view = dart.view("dim_trtc/dim_video", 3, Map.of());
        assertSame(dart.activity, view.getView().getContext());
        dart.call("dim_video3", "startLocalPreview", Map.of("frontCamera", true));
        assertSame(view.getView(), sdk.getLocalView());
        assertEquals(List.of(true, view.getView()), sdk.lastCall("startLocalPreview"));
        dart.call("dim_video3", "stopLocalPreview", null);
        assertNull(sdk.getLocalView());
        dart.call("dim_video3", "startRemoteView", Map.of("user_id", "bob"));
        assertSame(view.getView(), sdk.getRemoteView("bob"));
        // Starting a remote view also sets that user's fill mode to 0.
        assertEquals(List.of("bob", 0), sdk.lastCall("setRemoteViewFillMode"));
        assertEquals("success null", dart.call("dim_video3", "stopRemoteView", Map.of("user_id", "bob")).toString());
        assertNull(sdk.getRemoteView("bob"));
        assertEquals("notImplemented", dart.call("dim_video3", "snapshot", null).toString());

        view.getView().performClick();
        // A tap sends onClick with no arguments on the view's channel.
        assertEquals(new DartSide.Sent("dim_video3", "onClick", null), lastSent());
        dart.activity.getPlatformViewsController().disposeView(3);
    }

    @Test
    public void remoteUserEventsReachDart() {
        CustomTRTCCloudListener listener = new CustomTRTCCloudListener(dart.activity,
                new MethodChannel(dart.activity.getMessenger(), "dim_trtc"));
        listener.onRemoteUserEnterRoom("bob");
        listener.onUserVideoAvailable("bob", true);
        listener.onUserAudioAvailable("bob", false);
        listener.onRemoteUserLeaveRoom("bob", 1);
        // dart.sent must hold exactly these four messages in call order, so nothing else may be
        // sent before them.
        assertEquals(List.of(
                new DartSide.Sent("dim_trtc", "onRemoteUserEnterRoom", Map.of("userId", "bob")),
                new DartSide.Sent("dim_trtc", "onUserVideoAvailable", Map.of("userId", "bob", "available", true)),
                new DartSide.Sent("dim_trtc", "onUserAudioAvailable", Map.of("userId", "bob", "available", false)),
                new DartSide.Sent("dim_trtc", "onRemoteUserLeaveRoom", Map.of("userId", "bob", "reason", 1))),
                dart.sent);
    }
}
