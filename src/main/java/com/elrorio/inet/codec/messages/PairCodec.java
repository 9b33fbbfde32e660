/*
 * Encodes a NameMessage as two consecutive strings, name then value, both delimited by the same
 * terminator. read takes them in that order and builds a new NameMessage, and write emits them in
 * the same order. Swapping either pair of calls would exchange name and value on the other side
 * without any error.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.NameMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PairCodec extends BaseCodec {

    /**
     * A single delimiter serves both strings and both directions, so each string field ends the
     * same way.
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
                    key = 58;
                    break;
                case 1:
                    key = 113;
                    break;
                case 2:
                    key = 35;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 68;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String name = StringField.read(terminator, stream);
        // The second string is read only after the first field is fully consumed, and it becomes
        // the value.
        String value = StringField.read(terminator, stream);

        return new NameMessage(name, value);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any message that is not a NameMessage.
        NameMessage nameStringMessage = (NameMessage) message;

        StringField.write(nameStringMessage.name, terminator, stream);
        StringField.write(nameStringMessage.value, terminator, stream);
    }
}
