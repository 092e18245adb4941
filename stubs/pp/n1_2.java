// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package pp;

import java.util.Map;

import kotlin.Pair;

public final class n1_2 {
    @SafeVarargs
    public static <K, V> Map<K, V> W(Pair<? extends K, ? extends V>... pairs) {
        return kotlin.collections.MapsKt.mapOf(pairs);
    }

    @SafeVarargs
    public static <K, V> Map<K, V> j0(Pair<? extends K, ? extends V>... pairs) {
        return kotlin.collections.MapsKt.mutableMapOf(pairs);
    }
}
