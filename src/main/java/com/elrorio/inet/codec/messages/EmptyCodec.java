/*
 * Codec for EmptyMessage, which has no payload: read consumes nothing from the stream and write
 * emits nothing.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.EmptyMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EmptyCodec extends com.elrorio.inet.codec.messages.BaseCodec {

    @Override
    public Message2 read(InputStream input) throws IOException {
        return new EmptyMessage();
    }

    @Override
    public void write(Message2 msg, OutputStream output) throws IOException {
    }
}
