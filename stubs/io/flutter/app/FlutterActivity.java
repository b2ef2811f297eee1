// Stand-in for the Flutter v1 embedding's FlutterActivity: an Activity that is the PluginRegistry,
// owning the messenger to Dart and the platform-view registry.
package io.flutter.app;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.dart.DartMessenger;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.platform.PlatformViewRegistry;
import io.flutter.plugin.platform.PlatformViewsController;

public class FlutterActivity extends Activity implements PluginRegistry {
    private final DartMessenger messenger = new DartMessenger();
    private final PlatformViewsController platformViewsController = new PlatformViewsController();

    public DartMessenger getMessenger() {
        return messenger;
    }

    public PlatformViewsController getPlatformViewsController() {
        return platformViewsController;
    }

    @Override
    public Registrar registrarFor(String pluginKey) {
        // Here pluginKey is ignored, so one key may be asked for twice; the v1 embedding's
        // registry instead throws IllegalStateException for a key already in use.
        return new Registrar() {
            @Override
            public Activity activity() {
                return FlutterActivity.this;
            }

            @Override
            public Context context() {
                return getApplicationContext();
            }

            @Override
            public Context activeContext() {
                return FlutterActivity.this;
            }

            @Override
            public BinaryMessenger messenger() {
                return messenger;
            }

            @Override
            public PlatformViewRegistry platformViewRegistry() {
                return platformViewsController;
            }
        };
    }
}
