/*
 * Reads and writes a SequenceMessage carrying a single string value, delimited by the class-wide
 * terminator. read wraps the decoded string in a new SequenceMessage, and write sends the
 * message's value through StringField with the same terminator. Since the message has one field,
 * the payload is exactly that string field.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.SequenceMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StringCodec extends BaseCodec {

    /**
     * Shared between read and write so that decoding uses the same delimiter the encoder wrote.
     */
    private static final String terminator;

    // XOR-decodes the stored constant when the class loads
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 72;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 90;
                    break;
                default:
                    key = 27;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String value = StringField.read(terminator, stream);
        return new SequenceMessage(value);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException when given anything other than a
        // SequenceMessage.
        SequenceMessage stringMessage = (SequenceMessage) message;
        StringField.write(stringMessage.value, terminator, stream);
    }
}
