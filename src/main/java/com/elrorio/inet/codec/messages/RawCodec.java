/*
 * Encodes a RawMessage as one ByteArrayField holding its bytes, and decodes that field back into a
 * new RawMessage.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.RawMessage;
import com.elrorio.util.stream.fields.ByteArrayField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class RawCodec extends BaseCodec {

    @Override
    public Message2 read(InputStream input) throws IOException {
        byte[] bytes = ByteArrayField.read(input);
        return new RawMessage(bytes);
    }

    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        // A message of any other type fails the cast with ClassCastException.
        ByteArrayField.write(((RawMessage) message).bytes, output);
    }
}
