// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package ar;

public final class l0_2 {
    /** startsWith with Kotlin's default-argument mask: bit 2 set means ignoreCase takes its default, false. */
    public static boolean B2(String s, String prefix, boolean ignoreCase, int mask, Object marker) {
        return kotlin.text.StringsKt.startsWith(s, prefix, (mask & 2) == 0 && ignoreCase);
    }
}
