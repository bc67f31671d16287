// Stand-in for Flutter's event channel (io.flutter.plugin.common.EventChannel): the Flutter engine is a host
// no public registry serves. Dart's "listen"/"cancel" calls reach the stream handler; events go to Dart as
// "event"/"error"/"endOfStream" calls on the same channel.
package io.flutter.plugin.common;

public class EventChannel {
    private final BinaryMessenger messenger;
    private final String name;

    public EventChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setStreamHandler(final StreamHandler handler) {
        if (handler == null) {
            messenger.setNativeHandler(name, null);
            return;
        }
        messenger.setNativeHandler(name, (call, result) -> {
            if ("listen".equals(call.method)) {
                // Flutter calls onCancel(null) before a second listen and mutes a cancelled sink;
                // here neither happens.
                handler.onListen(call.arguments, new EventSink() {
                    public void success(Object event) {
                        messenger.sendToDart(name, new MethodCall("event", event), null);
                    }

                    public void error(String code, String message, Object details) {
                        // Only the code reaches Dart here; Flutter sends code, message and
                        // details.
                        messenger.sendToDart(name, new MethodCall("error", code), null);
                    }

                    public void endOfStream() {
                        messenger.sendToDart(name, new MethodCall("endOfStream", null), null);
                    }
                });
                result.success(null);
            } else if ("cancel".equals(call.method)) {
                handler.onCancel(call.arguments);
                result.success(null);
            } else {
                result.notImplemented();
            }
        });
    }

    public interface StreamHandler {
        void onListen(Object arguments, EventSink events);

        void onCancel(Object arguments);
    }

    public interface EventSink {
        void success(Object event);

        void error(String errorCode, String errorMessage, Object errorDetails);

        void endOfStream();
    }
}
