// Stand-in under an obfuscated name of Kotlin's standard library; hands on to kotlin-stdlib.
package fq;

import java.io.InputStream;
import java.io.OutputStream;

public final class a_2 {
    public static byte[] p(InputStream in) {
        return kotlin.io.ByteStreamsKt.readBytes(in);
    }

    public static long k(InputStream in, OutputStream out, int bufferSize) {
        return kotlin.io.ByteStreamsKt.copyTo(in, out, bufferSize);
    }
}
