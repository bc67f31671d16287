// Stand-in for Flutter's Dart executor (io.flutter.embedding.engine.dart.DartExecutor): the Flutter engine and
// Dart VM are a host no public registry serves, so no Dart runs. It is the engine's messenger: native handlers
// per channel, and a Dart-side handler per channel that stands in for the Dart code (set by whoever plays the
// Dart part, e.g. a test); calls to a channel with no handler end in notImplemented.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> nativeHandlers = new ConcurrentHashMap<>();
    private final Map<String, MethodChannel.MethodCallHandler> dartHandlers = new ConcurrentHashMap<>();
    private DartEntrypoint entrypoint;

    @Override
    public void setNativeHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) nativeHandlers.remove(channel);
        else nativeHandlers.put(channel, handler);
    }

    @Override
    public void sendToDart(String channel, MethodCall call, MethodChannel.Result result) {
        dispatch(dartHandlers.get(channel), call, result);
    }

    /** The Dart side of a channel (null removes it). */
    public void setDartHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) dartHandlers.remove(channel);
        else dartHandlers.put(channel, handler);
    }

    /** A call from Dart to native code on the channel. */
    public void callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        dispatch(nativeHandlers.get(channel), call, result);
    }

    private static void dispatch(MethodChannel.MethodCallHandler handler, MethodCall call, MethodChannel.Result result) {
        MethodChannel.Result answer = result != null ? result : new MethodChannel.Result() {
            public void success(Object value) {
            }

            public void error(String errorCode, String errorMessage, Object errorDetails) {
            }

            public void notImplemented() {
            }
        };
        if (handler == null) answer.notImplemented();
        else handler.onMethodCall(call, answer);
    }

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
        this.entrypoint = entrypoint;
    }

    public DartEntrypoint getEntrypoint() {
        return entrypoint;
    }

    public static class DartEntrypoint {
        public final String pathToBundle;
        public final String dartEntrypointFunctionName;

        public DartEntrypoint(String pathToBundle, String dartEntrypointFunctionName) {
            this.pathToBundle = pathToBundle;
            this.dartEntrypointFunctionName = dartEntrypointFunctionName;
        }
    }
}
