// Plain stand-in for Flutter's method channel, under its obfuscated name.
package no;

public final class l_2 {
    private final no.d_2 messenger;
    private final String name;

    public l_2(no.d_2 messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler for this channel's name, or clears it with null. */
    public void f(MethodCallHandler handler) {
        messenger.setHandler(name, handler);
    }

    public interface MethodCallHandler {
        void onMethodCall(k_2 call, d_2 result);
    }

    /** The reply to one call. */
    public interface d_2 {
        void success(Object result);

        void error(String code, String message, Object details);

        void notImplemented();
    }
}
