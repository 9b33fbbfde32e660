/*
 * Reads and writes a NamedMessage whose only payload is one name string, delimited by the
 * class-wide terminator. read wraps the decoded string in a new NamedMessage, and write sends the
 * message's name through the same StringField call with the same terminator. Because there are no
 * other fields, the encoded message ends where that string field ends.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.NamedMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class NamedCodec extends BaseCodec {

    /**
     * Used by both read and write so that the name is encoded and decoded with one delimiter.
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
                    key = 35;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 89;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 5;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String name = StringField.read(terminator, stream);
        return new NamedMessage(name);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast means only NamedMessage may be passed; anything else throws
        // ClassCastException.
        NamedMessage namedMessage = (NamedMessage) message;
        StringField.write(namedMessage.name, terminator, stream);
    }
}
