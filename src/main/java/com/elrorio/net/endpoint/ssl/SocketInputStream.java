/*
 * Serves application bytes from a buffer that is refilled through the owner's pumpInbound only
 * when it is empty. Reads return -1 once the owner's inbound side is closed, and close delegates
 * to closeInbound.
 */
package com.elrorio.net.endpoint.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

/**
 * Input stream over the inbound data of {@link SslEngineStreams}.
 */
class SocketInputStream extends InputStream {

    private final SslEngineStreams owner;
    private final byte[] singleByte;

    private ByteBuffer buffer;

    SocketInputStream(SslEngineStreams owner) {
        this.owner = owner;
        buffer = SslBuffers.APPLICATION.allocate(owner.engine);
        // Flip leaves position and limit at 0, so the first read sees no data and triggers a
        // refill.
        buffer.flip();
        singleByte = new byte[1];
    }

    @Override
    public int read() throws IOException {

        int count =
                read(singleByte);

        return
            !isEndOfStream(count)
                ?
                    (singleByte[0] & 0xFF)
                : 
                    count;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {

        if (owner.inbound.isClosed()) {
            return -1;
        }

        fillBuffer();
        return copyFromBuffer(b, off, len);
    }

    @Override
    public int available() throws IOException {
        return buffer.remaining();
    }

    @Override
    public void close() throws IOException {
        owner.closeInbound();
    }

    /*
     * Private.
     */

    private boolean isEndOfStream(int count) {
        return (count == -1);
    }

    private void fillBuffer() throws IOException {

        if (!buffer.hasRemaining()) {
            buffer.clear();
            // The returned buffer replaces the field, and copyFromBuffer reads it with get, so it
            // must come back ready for reading.
            buffer = owner.pumpInbound(buffer);
        }
    }

    private int copyFromBuffer(byte[] b, int off, int len) {

        if (!buffer.hasRemaining()) {
            return -1;
        }

        int count =
                Math.min(len, buffer.remaining());

        buffer.get(b, off, count);
        return count;
    }
}
