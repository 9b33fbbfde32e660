/*
 * Encodes a ReplyMessage as two consecutive strings, code then description, using one shared
 * terminator. read decodes them in that order into a new ReplyMessage, and write emits them in the
 * same order. Because neither field is tagged, swapping the calls in either method would silently
 * exchange code and description.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.ReplyMessage;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TwoStringCodec extends BaseCodec {

    /**
     * A single delimiter serves both string fields in both read and write.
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
                    key = 77;
                    break;
                case 1:
                    key = 24;
                    break;
                case 2:
                    key = 53;
                    break;
                case 3:
                    key = 45;
                    break;
                default:
                    key = 12;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String code = StringField.read(terminator, stream);
        // The second string read becomes the description, so it must stay after the code, matching
        // write.
        String description = StringField.read(terminator, stream);

        return new ReplyMessage(code, description);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any message other than ReplyMessage.
        ReplyMessage replyMessage = (ReplyMessage) message;

        StringField.write(replyMessage.code, terminator, stream);
        StringField.write(replyMessage.description, terminator, stream);
    }
}
