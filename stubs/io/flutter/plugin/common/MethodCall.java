// Plain stand-in for Flutter's method call.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    /** The method's name. */
    public final String method;
    /**
     * Private and map-only here; Flutter's MethodCall has a public Object arguments field.
     */
    private final Map<String, ?> arguments;

    public MethodCall(String method, Map<String, ?> arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null. */
    public Object argument(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
