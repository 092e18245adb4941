// Plain stand-in for the Flutter engine's binary messenger: the host's Dart side (here the example
// and the tests) delivers method calls through it to the channel handlers registered under each
// channel's name.
package io.flutter.plugin.common;

import java.util.HashMap;
import java.util.Map;

public final class BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Delivers a call to the channel's handler; with none registered it answers notImplemented. */
    public void send(String channel, MethodCall call, MethodChannel.Result result) {
        // Calls the handler directly on the sender's thread; Flutter dispatches incoming calls on
        // the platform thread.
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
