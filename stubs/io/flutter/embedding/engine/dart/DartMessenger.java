// Stand-in for the Flutter engine's DartMessenger: the BinaryMessenger between the platform's
// channels and the Dart side, here a caller in the same process.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;

public class DartMessenger implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private volatile BiConsumer<String, MethodCall> dartReceiver;

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    /** Platform to Dart: hands the call to the Dart side's receiver, if one listens. */
    @Override
    public void send(String channel, MethodCall call) {
        BiConsumer<String, MethodCall> receiver = dartReceiver;
        if (receiver != null) {
            receiver.accept(channel, call);
        }
    }

    /** The Dart side's receiver of platform-to-Dart calls. */
    public void setDartReceiver(BiConsumer<String, MethodCall> receiver) {
        dartReceiver = receiver;
    }

    /**
     * Dart to platform: runs the channel's handler on the call. Only the first answer reaches
     * reply, and a second throws IllegalStateException, as the engine's reply does; a
     * RuntimeException thrown by the handler answers error "error" with its message.
     */
    public void handleMessageFromDart(String channel, MethodCall call, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
            return;
        }
        MethodChannel.Result once = new FirstReply(reply);
        try {
            handler.onMethodCall(call, once);
        } catch (RuntimeException e) {
            once.error("error", e.getMessage(), null);
        }
    }

    private static final class FirstReply implements MethodChannel.Result {
        private final MethodChannel.Result reply;
        private boolean answered;

        FirstReply(MethodChannel.Result reply) {
            this.reply = reply;
        }

        private synchronized void first() {
            if (answered) {
                throw new IllegalStateException("Reply already submitted");
            }
            answered = true;
        }

        @Override
        public void success(Object result) {
            first();
            reply.success(result);
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            first();
            reply.error(errorCode, errorMessage, errorDetails);
        }

        @Override
        public void notImplemented() {
            first();
            reply.notImplemented();
        }
    }
}
