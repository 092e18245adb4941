// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package vq;

public final class u_2 {
    public static int u(int value, int min) {
        return kotlin.ranges.RangesKt.coerceAtLeast(value, min);
    }

    public static int I(int value, int min, int max) {
        return kotlin.ranges.RangesKt.coerceIn(value, min, max);
    }
}
