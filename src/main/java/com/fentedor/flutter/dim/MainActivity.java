/*
 * Starts the app's Flutter screen and, once the base onCreate has run, gives each of the four
 * plugins a registrar of its own.
 */
package com.fentedor.flutter.dim;

import android.os.Bundle;

import com.callanex.dim_trtc.DimTrtcPlugin;
import com.example.family_plugin.FamilyPlugin;
import com.tencent.qcloud.ugckit.UgckitPlugin;
import com.welterel.jlp_dim.JlpDimPlugin;

import io.flutter.app.FlutterActivity;

/** The app's start: registers the plugins with the v1 embedding. */
public class MainActivity extends FlutterActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each registrar is keyed by the plugin's full class name, which keeps the four keys
        // apart.
        FamilyPlugin.registerWith(registrarFor("com.example.family_plugin.FamilyPlugin"));
        DimTrtcPlugin.registerWith(registrarFor("com.callanex.dim_trtc.DimTrtcPlugin"));
        JlpDimPlugin.registerWith(registrarFor("com.welterel.jlp_dim.JlpDimPlugin"));
        UgckitPlugin.registerWith(registrarFor("com.tencent.qcloud.ugckit.UgckitPlugin"));
    }
}
