package com.jniwrapper.util;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helpers.
 */
public class StreamUtils {
    private StreamUtils() {
    }

    /**
     * Copies everything from <code>in</code> to <code>out</code> through a buffer of the given size.
     */
    public static void copy(InputStream in, OutputStream out, int bufferSize) throws IOException {
        byte[] buffer = new byte[bufferSize];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    /**
     * Writes <code>value</code> as 4 bytes, most significant first, as
     * {@link java.io.DataOutputStream#writeInt} does; {@link #readInteger} reads it back.
     */
    public static void writeInteger(OutputStream out, int value) throws IOException {
        out.write((value >>> 24) & 0xFF);
        out.write((value >>> 16) & 0xFF);
        out.write((value >>> 8) & 0xFF);
        out.write(value & 0xFF);
    }

    /**
     * Reads 4 bytes written by {@link #writeInteger}.
     *
     * @throws EOFException if the stream ends before 4 bytes are read
     */
    public static int readInteger(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Reads everything left in <code>in</code>.
     *
     * @return the bytes read, an empty array if the stream is at its end
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        copy(in, out, 4096);
        return out.toByteArray();
    }
}
