/*
 * Wraps an output stream and totals the bytes written through it; flush and close pass straight
 * through.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

public class CountingOutputStream extends OutputStream {

    private final OutputStream out;
    private long count;

    public CountingOutputStream(OutputStream out) {
        Checks.requireNonNull(out);
        this.out = out;
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
        // The count rises only after the wrapped write returns, so a write that throws adds
        // nothing.
        ++count;
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        out.write(bytes, off, len);
        // Adds the full len, since OutputStream.write writes all len bytes or throws.
        count += len;
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "" + out + "" + count + "" + super.toString();
    }
}
