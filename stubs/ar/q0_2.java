// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package ar;

public final class q0_2 {
    public static boolean G3(CharSequence s) {
        return kotlin.text.StringsKt.isBlank(s);
    }
}
