/*
 * Adapts a BlockingPipe to an OutputStream: bulk writes and close go straight to the pipe.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;

public class SinkOutputStream extends OutputStream {

    private final BlockingPipe sink;
    private final byte[] singleByte;

    public SinkOutputStream(BlockingPipe sink) {
        Checks.requireNonNull(sink);
        this.sink = sink;
        singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        // Keeps only the low 8 bits of the int, as OutputStream.write(int) requires, then sends
        // them as a one-byte array write.
        singleByte[0] = (byte)b;
        write(singleByte);
    }

    @Override
    public void write(byte[] bytes, int off, int len) throws IOException {
        sink.write(bytes, off, len);
    }

    @Override
    public void close() {
        sink.close();
    }
}
