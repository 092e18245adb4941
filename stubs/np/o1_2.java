// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package np;

import kotlin.Pair;

public final class o1_2 {
    public static <A, B> Pair<A, B> a(A first, B second) {
        return kotlin.TuplesKt.to(first, second);
    }
}
