// Stand-in for Flutter's io.flutter.plugin.common.BinaryMessenger: Flutter's engine is a host program
// that cannot run here. The stand-in carries method calls as objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** The app side's handler of a channel; null removes it. */
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from the app to Dart on a channel; result may be null. */
    void send(String channel, MethodCall call, MethodChannel.Result result);
}
