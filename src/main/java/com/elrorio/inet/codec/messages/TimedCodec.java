/*
 * Serializes a NoticeMessage as three untagged fields in fixed order: the sequence string, a long
 * count and a boolean trigger. read decodes them in that order into a new NoticeMessage, and write
 * emits them in the same order. This is ExtendedCodec's layout without the duration and error
 * fields, so the two wire formats are not interchangeable.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.NoticeMessage;
import com.elrorio.util.stream.fields.BooleanField;
import com.elrorio.util.stream.fields.LongField;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimedCodec extends BaseCodec {

    /**
     * Passed to StringField in both directions so that the sequence string is delimited
     * consistently.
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
                    key = 11;
                    break;
                case 1:
                    key = 62;
                    break;
                case 2:
                    key = 62;
                    break;
                case 3:
                    key = 55;
                    break;
                default:
                    key = 112;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        terminator = new String(chars).intern();
    }

    @Override
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String sequence = StringField.read(terminator, stream);
        long count = LongField.read(stream);
        // The boolean is last on the wire, after the long count, matching write.
        boolean trigger = BooleanField.read(stream);

        return new NoticeMessage(sequence, count, trigger);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any message other than NoticeMessage.
        NoticeMessage noticeMessage = (NoticeMessage) message;

        StringField.write(noticeMessage.sequence, terminator, stream);
        LongField.write(noticeMessage.count, stream);
        BooleanField.write(noticeMessage.trigger, stream);
    }
}
