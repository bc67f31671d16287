// Stand-in for Flutter's channel transport (io.flutter.plugin.common.BinaryMessenger): the Flutter engine is a
// host no public registry serves. Messages stay in-process as objects (no codec): a channel has a native handler
// (calls from Dart) and a Dart-side handler (calls from native); see DartExecutor.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    /** Native side: answers calls made from Dart on the channel (null removes it). */
    void setNativeHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** A call from native code to Dart on the channel. */
    void sendToDart(String channel, MethodCall call, MethodChannel.Result result);
}
