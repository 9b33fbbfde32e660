/*
 * Pulls bytes from a source stream and returns them deflate-compressed, so compression happens as
 * the caller reads. Each read refills a fixed input buffer from the source only when the Deflater
 * has used up its input. When the source reports end of data, it calls finish on the Deflater so
 * the remaining compressed output is flushed. close ends the Deflater and then closes the source,
 * even if ending fails.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.Deflater;

public class CompressingInputStream extends InputStream {

    /**
     * Default size of the input buffer, and of the scratch array that skip uses.
     */
    private static final int bufferSize = 512;
    private static final int one = 1;
    private static final int eof = -1;

    private final InputStream source;

    private final Deflater deflater;

    private final byte[] inputBuffer;
    private byte[] singleByte;
    /**
     * Set once a read finds the Deflater finished and produces nothing; it only drives available.
     */
    private boolean finished;

    public CompressingInputStream(InputStream source, Deflater deflater, int bufferSize) {
        Checks.requireNonNull(source);
        this.source = source;
        Checks.requireNonNull(deflater);
        this.deflater = deflater;
        this.inputBuffer = new byte[bufferSize];
        this.singleByte = new byte[one];
    }

    public CompressingInputStream(InputStream source, Deflater deflater) {
        this(source, deflater, bufferSize);
    }

    public CompressingInputStream(InputStream source) {
        this(source, new Deflater());
    }

    @Override
    public void close() throws IOException {
        try {
            deflater.end();
        } finally {
            IoUtils.closeQuietly(source);
        }
    }

    @Override
    public int read() throws IOException {
        return (read(singleByte, 0, one) == eof) ? eof : (singleByte[0] & 0xFF);
    }

    @Override
    public int read(byte[] buffer, int off, int len) throws IOException {
        int acc = 0;
        // Keeps going until the caller's range is full or the Deflater is done. A deflate call can
        // return 0 while it waits for input, so the loop refills and tries again.
        while (len > 0 && !deflater.finished()) {
            fillInput();
            int numProcessed = deflater.deflate(buffer, off, len);
            acc += numProcessed;
            off += numProcessed;
            len -= numProcessed;
        }
        // Returns -1 only when this call produced nothing. A call that yields the last compressed
        // bytes returns their count, and the next call returns -1.
        if (acc == 0 && deflater.finished()) {
            finished = true;
            acc = eof;
        }
        return acc;
    }

    @Override
    public long skip(long n) throws IOException {
        // Replaces the one-byte scratch array with a larger one that later skips reuse; read()
        // still uses only its first element.
        if(singleByte.length < bufferSize) {
            singleByte = new byte[bufferSize];
        }
        long acc = 0;
        // Clamps n to int range; a zero or negative n leaves remaining at or below 0, so 0 is
        // returned.
        int remaining = (int)Math.min(n, Integer.MAX_VALUE);
        while (remaining > 0) {
            int length = Math.min(remaining, singleByte.length);
            int numSkipped = read(singleByte, 0, length);
            if (numSkipped >= 0) {
                acc += numSkipped;
                remaining -= numSkipped;
            } else {
                break;
            }
        }
        return acc;
    }

    @Override
    public int available() throws IOException {
        // Reports 1 until end of data has been seen, as a hint that more may come, not as a byte
        // count.
        return finished ? 0 : 1;
    }

    // Feeds the deflater from the source once it has consumed its input; finishes it at end of source.
    private void fillInput() throws IOException {
        if (!deflater.needsInput()) {
            return;
        }
        int n = source.read(inputBuffer, 0, inputBuffer.length);
        if (n > 0) {
            deflater.setInput(inputBuffer, 0, n);
        } else if (n < 0) {
            deflater.finish();
        }
    }
}
