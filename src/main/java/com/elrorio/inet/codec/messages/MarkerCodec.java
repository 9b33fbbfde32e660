/*
 * Handles a message with no payload: read consumes no bytes and returns a fresh MarkerMessage, and
 * write leaves the stream unchanged.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.MarkerMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MarkerCodec extends BaseCodec {

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        return new MarkerMessage();
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {

    }
}
