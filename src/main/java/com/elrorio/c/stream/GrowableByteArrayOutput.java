/*
 * Collects written bytes in an array and swaps in a larger one whenever a write would overflow it.
 * It exposes the backing array, the count of valid bytes, and copies or decoded text of that
 * prefix. A caller's array is used directly, and count bytes at its start are treated as already
 * written.
 */
package com.elrorio.c.stream;

import com.elrorio.util.ArrayUtils;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

public class GrowableByteArrayOutput extends OutputStream {

    private byte[] buffer;
    private int count;

    public GrowableByteArrayOutput(byte[] buffer, int count) {
        Checks.requireNonNull(buffer);
        this.buffer = buffer;
        Checks.requireInRange(count, 0L, buffer.length, "");
        this.count = count;
    }

    public GrowableByteArrayOutput(byte[] buffer) {
        this(buffer, 0);
    }

    public GrowableByteArrayOutput(int initialSize) {
        this(new byte[initialSize]);
    }

    public GrowableByteArrayOutput() {
        this(32);
    }

    @Override
    public void write(int b) {
        // Capacity is ensured before the store, so buffer[count] is always in bounds.
        int newCount = count + 1;
        ensureCapacity(newCount);
        buffer[count] = (byte) b;
        count = newCount;
    }

    @Override
    public void write(byte[] bytes, int off, int len) {
        int newCount = count + len;
        ensureCapacity(newCount);
        System.arraycopy(bytes, off, buffer, count, len);
        count = newCount;
    }

    /**
     * Does nothing, so writes after close still succeed.
     */
    @Override
    public void close() {
    }

    /**
     * Returns the live array, of which only the first count bytes are meaningful. A later write
     * that grows the buffer replaces it, so a held reference stops seeing new bytes.
     */
    public byte[] getBuffer() {
        return buffer;
    }

    public int size() {
        return count;
    }

    public void setCount(int count) {
        Checks.requireInRange(count, 0L, buffer.length - 1, "");
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /**
     * Only the count is cleared; the array and its old bytes stay, and so does its capacity.
     */
    public void reset() {
        count = 0;
    }

    public void writeTo(OutputStream out) throws IOException {
        out.write(buffer, 0, count);
    }

    public byte[] toByteArray() {
        return ArrayUtils.copyRange(buffer, 0, count);
    }

    public boolean isEmpty() {
        return getCount() == 0;
    }

    @Override
    public String toString() {
        return "" +
                ArrayUtils.hexString(buffer) + "" +
                count +
                "" +
                super.toString();
    }

    public String toStringWithCharset(String charset) throws UnsupportedEncodingException {
        return new String(buffer, 0, count, charset);
    }

    private void ensureCapacity(int minCapacity) {
        if (minCapacity > buffer.length) {
            // At least doubles: a full 32-byte buffer grows to 64 for one more byte, but a
            // 100-byte write into it grows it to max(64, 132) = 132.
            int newCapacity = Math.max(buffer.length << 1, minCapacity);
            byte[] copy = new byte[newCapacity];
            // Only the count written bytes are passed on to the larger array.
            buffer = ArrayUtils.copyBytes(buffer, 0, copy, 0, count);
        }
    }
}
