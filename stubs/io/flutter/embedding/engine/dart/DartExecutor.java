// Stand-in for Flutter's io.flutter.embedding.engine.dart.DartExecutor, the engine's messenger.
// Dart cannot run here: a run plays it with setDartMethodCallHandler (what Dart answers on a
// channel) and invokeFromDart (a call Dart makes to the app's handler of a channel).
package io.flutter.embedding.engine.dart;

import java.util.HashMap;
import java.util.Map;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> appHandlers = new HashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new HashMap<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(appHandlers, channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        deliver(dartHandlers.get(channel), call, result);
    }

    public void setDartMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        put(dartHandlers, channel, handler);
    }

    public void invokeFromDart(String channel, String method, Object arguments, MethodChannel.Result result) {
        deliver(appHandlers.get(channel), new MethodCall(method, arguments), result);
    }

    private static void put(Map<String, MethodChannel.MethodCallHandler> handlers, String channel,
                            MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    private static void deliver(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result reply = result != null ? result : new MethodChannel.Result() {
            public void success(Object value) {
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            public void notImplemented() {
            }
        };
        // Delivery is synchronous in this stub: the handler, and so the reply, runs before send or
        // invokeFromDart returns, whereas Flutter answers a call asynchronously on the platform
        // thread.
        if (handler == null) reply.notImplemented();
        else handler.onMethodCall(call, reply);
    }
}
