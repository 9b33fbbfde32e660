/*
 * Wraps an input stream and keeps a running total of the bytes read or skipped through it. All
 * other calls pass straight to the wrapped stream.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;

public class CountingInputStream extends InputStream {

    private final InputStream wrapped;
    private long count;

    public CountingInputStream(InputStream wrapped) {
        Checks.requireNonNull(wrapped);
        this.wrapped = wrapped;
    }

    @Override
    public int read() throws IOException {
        int result = wrapped.read();
        // A -1 end-of-stream result is not counted.
        if (result != -1) {
            ++count;
        }
        return result;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        int result = wrapped.read(b, off, len);
        if (result != -1) {
            count += result;
        }
        return result;
    }

    @Override
    public long skip(long n) throws IOException {
        long skip = wrapped.skip(n);
        // Adds what the wrapped stream says it skipped, which may be less than n.
        count += skip;
        return skip;
    }

    @Override
    public int available() throws IOException {
        return wrapped.available();
    }

    @Override
    public void close() throws IOException {
        wrapped.close();
    }

    @Override
    public void mark(int readlimit) {
        wrapped.mark(readlimit);
    }

    /**
     * The count is not rolled back here, so bytes read again after reset are counted a second
     * time.
     */
    @Override
    public void reset() throws IOException {
        wrapped.reset();
    }

    @Override
    public boolean markSupported() {
        return wrapped.markSupported();
    }

    public long getCount() {
        return count;
    }

    @Override
    public String toString() {
        return "" + wrapped + "" + count + "" + super.toString();
    }
}
