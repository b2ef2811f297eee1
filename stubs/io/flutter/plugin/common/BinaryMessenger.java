// Stand-in for the Flutter engine's BinaryMessenger. The real one carries encoded bytes to the Dart
// isolate; this one carries the calls themselves between the channels and a Dart-side caller in
// the same process.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Sets (or with null, clears) the handler of calls that Dart makes on a channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Sends a platform-to-Dart call on a channel. */
    void send(String channel, MethodCall call);
}
