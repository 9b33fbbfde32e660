/*
 * Adapts a BlockingPipe to an InputStream: bulk reads and close go straight to the pipe, and
 * single-byte reads go through a one-element array.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.InputStream;

public class ChannelInputStream extends InputStream {

    private final BlockingPipe source;
    private final byte[] singleByte;

    public ChannelInputStream(BlockingPipe source) {
        Checks.requireNonNull(source);
        this.source = source;
        singleByte = new byte[1];
    }

    @Override
    public int read() throws IOException {
        // Masks with 0xFF so a byte reads as 0..255 and only -1 signals end.
        return read(singleByte) == -1 ? -1 : (singleByte[0] & 0xFF);
    }

    @Override
    public int read(byte[] buffer, int offset, int len) throws IOException {
        return source.read(buffer, offset, len);
    }

    @Override
    public void close() {
        source.close();
    }
}
