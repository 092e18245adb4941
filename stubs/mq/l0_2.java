// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package mq;

public final class l0_2 {
    public static boolean g(Object a, Object b) {
        return kotlin.jvm.internal.Intrinsics.areEqual(a, b);
    }
}
