/*
 * Carries one int: read takes a single int field and wraps it in an IntMessage, and write sends
 * the message's value back as that same field. Only IntMessage can be written, because write casts
 * without checking.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.IntMessage;
import com.elrorio.util.stream.fields.IntField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec2 extends BaseCodec {

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        int value = IntField.read(stream);

        return new IntMessage(value);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        IntMessage intMessage = (IntMessage) message;
        IntField.write(intMessage.value, stream);
    }
}
