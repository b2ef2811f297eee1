// Stand-in for the Flutter engine's MessageCodec. The stand-in messenger carries objects, so
// nothing is encoded; the type is only handed to PlatformViewFactory.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
