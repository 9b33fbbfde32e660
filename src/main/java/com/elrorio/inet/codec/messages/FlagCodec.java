/*
 * Encodes a FlagMessage2 as a username string followed by one boolean auth flag. read decodes the
 * same two fields in the same order into a new FlagMessage2. Both methods use the class-wide
 * terminator, so changing that value changes reading and writing together, and data written before
 * the change will no longer read back.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.FlagMessage2;
import com.elrorio.util.stream.fields.BooleanField;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FlagCodec extends BaseCodec {

    /**
     * Shared by read and write so that the username string is delimited identically in both
     * directions.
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
                    key = 90;
                    break;
                case 1:
                    key = 63;
                    break;
                case 2:
                    key = 93;
                    break;
                case 3:
                    key = 14;
                    break;
                default:
                    key = 101;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String username = StringField.read(terminator, stream);
        // The flag comes after the string on the wire; reading it first would take part of the
        // username as the boolean.
        boolean auth = BooleanField.read(stream);

        return new FlagMessage2(username, auth);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException if a message other than FlagMessage2 is
        // passed.
        FlagMessage2 logonMessage = (FlagMessage2) message;

        StringField.write(logonMessage.username, terminator, stream);
        BooleanField.write(logonMessage.auth, stream);
    }
}
