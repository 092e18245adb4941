// Plain stand-in for the Flutter engine's binary messenger, under its obfuscated name: the host's
// Dart side (here the example and the tests) delivers method calls through it to the channel
// handlers registered under each channel's name.
package no;

import java.util.HashMap;
import java.util.Map;

public final class d_2 {
    private final Map<String, l_2.MethodCallHandler> handlers = new HashMap<>();

    void setHandler(String channel, l_2.MethodCallHandler handler) {
        if (handler == null) handlers.remove(channel);
        else handlers.put(channel, handler);
    }

    /** Delivers a call to the channel's handler; with none registered it answers notImplemented. */
    public void send(String channel, k_2 call, l_2.d_2 result) {
        l_2.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) result.notImplemented();
        else handler.onMethodCall(call, result);
    }
}
