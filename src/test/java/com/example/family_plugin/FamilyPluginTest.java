/*
 * Checks the family_plugin channel through the same fake Dart side. Each test sends a call, waits
 * for the reply and compares its value or error code. Where the plugin acts on Android,
 * Robolectric's shadows show the resulting broadcast or audio focus request.
 */
package com.example.family_plugin;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;

import com.fentedor.flutter.dim.DartSide;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

@RunWith(RobolectricTestRunner.class)
public class FamilyPluginTest {
    private final DartSide dart = new DartSide();

    private DartSide.Reply call(String method, Object arguments) {
        return dart.call("family_plugin", method, arguments, 500);
    }

    @Test
    public void platformVersion() {
        // The reply is "Android " followed by the release string of the running platform.
        assertEquals("Android " + Build.VERSION.RELEASE, call("getPlatformVersion", null).value);
    }

    @Test
    public void badgeCountReachesTheLauncher() {
        // A launcher receiver for the badge action is installed, so the plugin finds one.
        ComponentName receiver = new ComponentName("launcher", "launcher.Badge");
        shadowOf(dart.activity.getPackageManager()).addReceiverIfNotPresent(receiver);
        shadowOf(dart.activity.getPackageManager()).addIntentFilterForReceiver(receiver,
                new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
        assertEquals(true, call("setApplyCount", 7).value);
        Intent sent = shadowOf(dart.activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(7, sent.getIntExtra("badge_count", -1));
        // A String count is refused with family_plugin_error.
        assertEquals("family_plugin_error", call("setApplyCount", "7").code);
    }

    @Test
    public void audioFocusIsRequestedOnceAndAbandoned() {
        AudioManager am = (AudioManager) dart.activity.getSystemService(Context.AUDIO_SERVICE);
        ShadowAudioManager shadow = shadowOf(am);
        // With no focus key the request fails.
        assertEquals("family_plugin_error", call("requestAudioFocus", Map.of()).code);
        assertEquals(true, call("requestAudioFocus", Map.of("focus", 2)).value);
        assertEquals(2, shadow.getLastAudioFocusRequest().durationHint);
        assertEquals(true, call("requestAudioFocus", Map.of("focus", 3)).value);
        // A second request while focus is held is not passed on: the last request keeps hint 2,
        // yet the reply is true.
        assertEquals(2, shadow.getLastAudioFocusRequest().durationHint);
        assertEquals(true, call("abandonAudioFocus", null).value);
        // Abandoning twice still replies true.
        assertEquals(true, call("abandonAudioFocus", null).value);
        assertEquals(true, call("requestAudioFocus", Map.of("focus", 3)).value);
        // After abandoning, a new request goes through with its own hint.
        assertEquals(3, shadow.getLastAudioFocusRequest().durationHint);
    }

    @Test
    public void initConfigReadsTheManifest() {
        Map<?, ?> config = (Map<?, ?>) call("getInitConfig", null).value;
        // Eleven entries come back, looked up by name.
        assertEquals(11, config.size());
        assertEquals("127.0.0.1", config.get("APP_SERVER_ADDRESS"));
        assertEquals("", config.get("JPUSH_APPKEY"));
    }

    @Test
    public void gotoTopIsAcceptedAndUnknownIsNot() {
        // gotoTop succeeds with a null result, while an unknown method gets notImplemented.
        assertEquals("success null", call("gotoTop", null).toString());
        assertEquals("notImplemented", call("openDoor", null).toString());
    }
}
