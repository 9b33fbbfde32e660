/*
 * Encodes an IntMessage2 as a single IntField holding its value, and decodes that int back into a
 * new IntMessage2.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.IntMessage2;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.util.stream.fields.IntField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class IntCodec extends com.elrorio.inet.codec.messages.BaseCodec {

    @Override
    public Message2 read(InputStream input) throws IOException {
        int value = IntField.read(input);
        return new IntMessage2(value);
    }

    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        // The cast throws ClassCastException for any other message type, so this codec must be
        // registered only for IntMessage2.
        IntField.write(((IntMessage2) message).value, output);
    }
}
