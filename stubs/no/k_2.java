// Plain stand-in for Flutter's method call, under its obfuscated name.
package no;

import java.util.Map;

public final class k_2 {
    /** The method's name. */
    public final String a;
    private final Map<String, ?> arguments;

    public k_2(String method, Map<String, ?> arguments) {
        this.a = method;
        this.arguments = arguments;
    }

    /** The argument under key, or null. */
    public Object a(String key) {
        return arguments == null ? null : arguments.get(key);
    }
}
