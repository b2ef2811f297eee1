// Stand-in for the Flutter engine's PlatformViewRegistry.
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    /** Keeps the factory under its view type; false where that type is taken already. */
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
