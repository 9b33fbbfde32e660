/*
 * Serves a slice of a caller's byte array as an InputStream. It tracks the next index to read and
 * how many bytes are left, and setBuffer can point the same object at a new slice.
 */
package com.elrorio.c.stream;

import java.io.IOException;
import java.io.InputStream;

public class ByteArrayInput extends InputStream {

    private byte[] buffer;
    private final byte[] singleByte = new byte[1];
    private int position;
    // number of bytes still left to read
    private int limit;

    public ByteArrayInput(byte[] buffer, int offset, int len) {
        setBuffer(buffer, offset, len);
    }

    public ByteArrayInput(byte[] buffer) {
        this(buffer, 0, buffer.length);
    }

    public void setBuffer(byte[] buffer, int offset, int len) {
        this.buffer = buffer;
        this.position = offset;
        this.limit = len;
    }

    @Override
    public int read() throws IOException {
        // Masks with 0xFF so a byte comes back as 0..255 and only -1 means no bytes are left.
        return (read(singleByte) == -1) ? -1 : (singleByte[0] & 0xFF);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        if (limit == 0) {
            return -1;
        } else {
            // Caps the copy at what remains: with 5 bytes left, a request for 8 copies 5 and the
            // next call returns -1.
            len = Math.min(len, limit);
            System.arraycopy(buffer, position, b, off, len);
            position += len;
            limit -= len;
            return len;
        }
    }

    @Override
    public int available() throws IOException {
        return limit;
    }
}
