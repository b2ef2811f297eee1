/*
 * Bridges a Flutter method channel named family_plugin to Android services: it reports the OS
 * version, sets a launcher badge count, takes or releases audio focus, and returns settings read
 * from the app manifest's meta-data. registerWith creates the channel, installs a handler instance
 * and stores the registrar's context in a static field that every helper later uses, so it must
 * run before any call arrives. onMethodCall dispatches on the method name to private helpers, each
 * of which answers the result once and turns any exception into a family_plugin_error. The static
 * focus flag is shared by the request and abandon helpers.
 */
package com.example.family_plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Build;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

import java.util.HashMap;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class FamilyPlugin implements MethodChannel.MethodCallHandler {
  /**
   * Static, so it is shared by all instances; it is set only in registerWith and is null until
   * then.
   */
  private static Context activeContext;
  /**
   * Records whether this plugin has requested focus; each registration resets it to false.
   */
  private static boolean hasAudioFocus;

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    final MethodChannel channel = new MethodChannel(registrar.messenger(), "family_plugin");
    channel.setMethodCallHandler(new FamilyPlugin());
    activeContext = registrar.activeContext();
    hasAudioFocus = false;
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // Names are checked in order; an unknown name reaches notImplemented, which the Dart side sees
    // as a MissingPluginException.
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    }else if (call.method.equals("setApplyCount")) {
        setApplyCount(call, result);
    }else if (call.method.equals("requestAudioFocus")) {
        requestAudioFocus(call, result);
    }else if (call.method.equals("abandonAudioFocus")) {
        abandonAudioFocus(result);
    }else if (call.method.equals("getInitConfig")) {
        getInitConfig(result);
    }else if (call.method.equals("gotoTop")) {
      // "gotoTop" is accepted but does nothing on Android
      result.success(null);
    }else {
      result.notImplemented();
    }
  }

    private void getInitConfig(MethodChannel.Result result) {
        try {
            // GET_META_DATA is needed for metaData to be filled; if the manifest has no meta-data,
            // metaData is null and the first put throws into the catch.
            ApplicationInfo info = activeContext.getPackageManager().getApplicationInfo(activeContext.getPackageName(), PackageManager.GET_META_DATA);
            // Keys absent from the manifest map to null rather than being left out, so the Dart
            // side always receives all eleven keys.
            Map<String, Object> config = new HashMap();
            config.put("IM_SDK_APPID", info.metaData.get("com.yuanyuan.yyj.IM_SDK_APPID"));
            config.put("BAIDU_API_KEY", info.metaData.get("com.baidu.lbsapi.API_KEY"));
            config.put("APP_SERVER_ADDRESS", info.metaData.get("com.yuanyuan.yyj.APP_SERVER_ADDRESS"));
            config.put("WECHAT_APP_ID", info.metaData.get("com.yuanyuan.yyj.WECHAT_APP_ID"));
            config.put("BUGLY_APP_ID", info.metaData.get("com.yuanyuan.yyj.BUGLY_APP_ID"));
            config.put("JPUSH_APPKEY", info.metaData.get("com.yuanyuan.yyj.JPUSH_APPKEY"));
            config.put("JPUSH_CHANNEL", info.metaData.get("com.yuanyuan.yyj.JPUSH_CHANNEL"));
            config.put("GAME_PRCK_IMID", info.metaData.get("com.yuanyuan.yyj.GAME_PRCK_IMID"));
            config.put("GAME_PRISON_MAN_IMID", info.metaData.get("com.yuanyuan.yyj.GAME_PRISON_MAN_IMID"));
            config.put("GAME_PRISON_WOMAN_IMID", info.metaData.get("com.yuanyuan.yyj.GAME_PRISON_WOMAN_IMID"));
            config.put("JLP_ID_PREFIX", info.metaData.get("com.yuanyuan.yyj.JLP_ID_PREFIX"));
            result.success(config);

        } catch (Exception e) {
            result.error("family_plugin_error", e.toString(), null);
        }
    }

    private void requestAudioFocus(MethodCall call, MethodChannel.Result result) {
        try {
            // Focus is requested only once until abandonAudioFocus clears the flag; a repeated
            // request makes no second system call and answers true, as focus is held.
            if(!hasAudioFocus) {
                // Passed as the duration hint of the request, for example
                // AudioManager.AUDIOFOCUS_GAIN; a missing argument unboxes null and throws into
                // the error path.
                Integer focus = call.argument("focus");
                AudioManager am = (AudioManager) activeContext.getSystemService(Context.AUDIO_SERVICE);
                // No listener is given, so focus changes caused by other apps are not reported
                // back.
                am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, focus);
                hasAudioFocus = true;
            }
            result.success(true);
        }catch (Exception e) {
            result.error("family_plugin_error", e.toString(), null);
        }
    }

    private void abandonAudioFocus(MethodChannel.Result result) {
        try {
            // Abandoning only happens when a request is held, keeping the flag and the system
            // state paired; with none held there is nothing to abandon, and the answer is true.
            if(hasAudioFocus) {
                AudioManager am = (AudioManager) activeContext.getSystemService(Context.AUDIO_SERVICE);
                // Null matches the null listener used when focus was requested.
                am.abandonAudioFocus(null);
                hasAudioFocus = false;
            }
            result.success(true);
        }catch (Exception e) {
            result.error("family_plugin_error", e.toString(), null);
        }
    }

    private void setApplyCount(MethodCall call, MethodChannel.Result result) {
        try {
            // The raw arguments must be an Integer: 3 shows a badge of 3, while any other type
            // fails the cast and goes to the error path.
            ShortcutBadger.applyCount(activeContext, (int) call.arguments);
            result.success(true);
        } catch (Exception e) {
            result.error("family_plugin_error", e.toString(), null);
        }
    }
}
