/*
 * Encodes a CountMessage as one int field and nothing else: read decodes that int into a new
 * CountMessage, and write sends the message's count back in the same form.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.CountMessage;
import com.elrorio.util.stream.fields.IntField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CountCodec2 extends BaseCodec {

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        int messageCount = IntField.read(stream);

        return new CountMessage(messageCount);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any other Message2, so this codec must
        // only be paired with CountMessage.
        CountMessage countMessage = (CountMessage) message;
        IntField.write(countMessage.count, stream);
    }
}
