/*
 * Encodes a CountMessage2 as a single IntField holding its count, and reads that int back into a
 * new CountMessage2.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.CountMessage2;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.util.stream.fields.IntField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountCodec extends BaseCodec {

    @Override
    public Message2 read(InputStream input) throws IOException {
        int count = IntField.read(input);
        return new CountMessage2(count);
    }

    @Override
    public void write(Message2 message, OutputStream output) throws IOException {
        // A message of any other type fails the cast with ClassCastException.
        IntField.write(((CountMessage2) message).count, output);
    }
}
