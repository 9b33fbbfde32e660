package com.elrorio.net.endpoint.ssl;

import java.nio.ByteBuffer;

import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSession;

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

    // Takes a buffer ready for reading; gives a larger one with its remaining bytes, ready for writing.
    ByteBuffer enlarge(SSLEngine engine, ByteBuffer buffer) {
        ByteBuffer larger = ByteBuffer.allocate(Math.max(size(engine.getSession()), buffer.capacity() * 2));
        larger.put(buffer);
        return larger;
    }
}
