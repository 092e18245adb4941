// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package pp;

import java.util.List;

public final class h0_2 {
    public static <T> List<T> O(T[] array) {
        return kotlin.collections.ArraysKt.asList(array);
    }
}
