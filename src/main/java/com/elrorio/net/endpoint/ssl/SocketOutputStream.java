/*
 * Splits written bytes into chunks no larger than an application buffer sized by the owner's
 * engine, and hands each chunk to the owner's pumpOutbound. A write fails with an IOException if
 * the owner's outbound side is closed before or during it, and close delegates to closeOutbound.
 */
package com.elrorio.net.endpoint.ssl;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;

/**
 * Output stream over the outbound data of {@link SslEngineStreams}.
 */
class SocketOutputStream extends OutputStream {

    private final SslEngineStreams owner;
    private final byte[] singleByte;

    private final ByteBuffer buffer;

    SocketOutputStream(SslEngineStreams owner) {
        this.owner = owner;
        buffer = SslBuffers.APPLICATION.allocate(owner.engine);
        singleByte = new byte[1];
    }

    @Override
    public void write(int b) throws IOException {
        // Only the low 8 bits of b are kept.
        singleByte[0] = (byte) b;
        write(singleByte);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {

        ensureOpen();

        for (int remaining = len; remaining > 0;) {

            loadBuffer(b, off, remaining);
            // Taken before flushBuffer, while buffer.remaining() still equals the chunk just
            // loaded. Example: with a capacity of 16384 and len 40000, the chunks are 16384, 16384
            // and 7232.
            remaining -= buffer.remaining();
            off += buffer.remaining();

            flushBuffer();

            // Stops the loop with an error if pumping closed the outbound side while bytes are
            // still unsent.
            checkRemaining(remaining);
        }
    }

    @Override
    public void close() throws IOException {
        owner.closeOutbound();
    }

    /*
     * Private.
     */

    private static final String closedMessage =
        "The SSL output is closed";

    private void ensureOpen() throws IOException {

        if (owner.outbound.isClosed()) {
            throw new IOException(closedMessage);
        }
    }

    private void loadBuffer(byte[] b, int off, int len) {

        buffer.clear();

        int count =
            Math.min(len, buffer.capacity());

        buffer.put(b, off, count);

        // Flip leaves the chunk between position 0 and the limit for the pump to read.
        buffer.flip();
    }

    private void flushBuffer() throws IOException {
        owner.pumpOutbound(buffer);
    }

    private void checkRemaining(int remaining) throws IOException {

        if (owner.outbound.isClosed() && remaining > 0) {
            throw new IOException(closedMessage);
        }
    }

    // Restores a string constant stored in masked form.
    private static String decode(String encoded, int... key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % key.length];
        }
        return new String(chars).intern();
    }
}
