/*
 * Encodes a BytesMessage as one ByteArrayField holding its data, and decodes that field back into
 * a new BytesMessage.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.BytesMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.util.stream.fields.ByteArrayField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BytesCodec extends BaseCodec {

    @Override
    public Message2 read(InputStream input) throws IOException {
        byte[] data = ByteArrayField.read(input);
        return new BytesMessage(data);
    }

    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        // The cast throws ClassCastException for any other Message2 type, so register this codec
        // only for BytesMessage.
        ByteArrayField.write(((BytesMessage) message).data, output);
    }
}
