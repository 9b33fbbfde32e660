package com.elrorio.net.endpoint.ssl;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;

/**
 * The two buffer kinds of an {@link SSLEngine}: plain application data and TLS packets, sized by the
 * engine's session.
 */
enum SslBuffers {
    APPLICATION {
        int size(SSLSession session) {
            return session.getApplicationBufferSize();
        }
    },
    PACKET {
        int size(SSLSession session) {
            return session.getPacketBufferSize();
        }
    };

    abstract int size(SSLSession session);

    ByteBuffer allocate(SSLEngine engine) {
        return ByteBuffer.allocate(size(engine.getSession()));
    }

    /**
     * @param buffer a buffer ready for reading
     * @return a larger buffer holding the remaining bytes of the given one, ready for writing
     */
    ByteBuffer enlarge(SSLEngine engine, ByteBuffer buffer) {
        ByteBuffer larger = ByteBuffer.allocate(Math.max(size(engine.getSession()), buffer.capacity() * 2));
        larger.put(buffer);
        return larger;
    }
}
