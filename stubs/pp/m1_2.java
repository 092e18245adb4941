// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package pp;

import java.util.Map;

import kotlin.Pair;

public final class m1_2 {
    public static <K, V> Map<K, V> k(Pair<? extends K, ? extends V> pair) {
        return kotlin.collections.MapsKt.mapOf(pair);
    }
}
