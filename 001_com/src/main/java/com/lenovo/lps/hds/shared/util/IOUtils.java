/*
 * Copies one stream into another through a buffer, counting bytes against an optional limit, and
 * can close both streams whether or not the copy succeeded; readFully() collects a stream through
 * that copy into an array. cleanup() tries every close even when one fails.
 */
package com.lenovo.lps.hds.shared.util;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream copies with an optional size limit; a limit of 0 means no limit.
 */
public class IOUtils {

    public static void copyBytes(InputStream in, OutputStream out, int buffSize, boolean close) throws IOException {
        copyBytes(in, out, buffSize, 0, close);
    }

    /**
     * Copies in to out; throws IOException once more than max bytes have come (max > 0).
     */
    public static void copyBytes(InputStream in, OutputStream out, int buffSize, long max, boolean close)
            throws IOException {
        try {
            byte[] buf = new byte[buffSize];
            long total = 0;
            int n;
            while ((n = in.read(buf)) != -1) {
                total += n;
                // The check comes before the write, so the chunk that crosses the limit is
                // dropped: with max 10 and two 8-byte reads, only 8 bytes reach out.
                if (max > 0 && total > max)
                    throw new IOException("Stream is larger than " + max + " bytes");
                out.write(buf, 0, n);
            }
        } finally {
            // If the copy threw and a close also fails, the close exception from finally replaces
            // the copy's.
            if (close)
                cleanup(in, out);
        }
    }

    public static byte[] readFully(InputStream in, long max, boolean close) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copyBytes(in, out, 4096, max, close);
        return out.toByteArray();
    }

    /**
     * Closes each non-null stream; the first failure is thrown after all were tried.
     */
    public static void cleanup(Closeable... closeables) throws IOException {
        IOException first = null;
        for (Closeable c : closeables) {
            try {
                if (c != null)
                    c.close();
            } catch (IOException e) {
                if (first == null)
                    first = e;
            }
        }
        if (first != null)
            throw first;
    }
}
