/*
 * Copies every character from a Reader to a Writer in 4096-char chunks until read returns -1;
 * neither stream is closed here.
 */
package com.lenovo.payplussdk.util.crypto;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

public final class IoUtils {

    public static void copy(Reader reader, Writer writer) throws IOException {
        char[] chars = new char[4096];
        int len;
        while ((len = reader.read(chars)) >= 0) {
            writer.write(chars, 0, len);
        }
    }
}
