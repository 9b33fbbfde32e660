/*
 * Encodes a LongMessage as a username string followed by a long size, and decodes them back in the
 * same order into a new LongMessage. The two fields carry no tags, so read and write must keep the
 * string-then-long order. The terminator is fixed when the class loads and is shared by both
 * directions.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.LongMessage;
import com.elrorio.util.stream.fields.LongField;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LongCodec extends BaseCodec {

    /**
     * One value is passed to StringField on both read and write; the two sides must agree for the
     * username to round-trip.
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
                    key = 87;
                    break;
                case 1:
                    key = 91;
                    break;
                case 2:
                    key = 63;
                    break;
                case 3:
                    key = 80;
                    break;
                default:
                    key = 73;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String username = StringField.read(terminator, stream);
        // The size is read only after the string field has been consumed, matching the order in
        // write.
        long size = LongField.read(stream);

        return new LongMessage(username, size);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any other Message2 type.
        LongMessage longMessage = (LongMessage) message;

        StringField.write(longMessage.username, terminator, stream);
        LongField.write(longMessage.size, stream);
    }
}
