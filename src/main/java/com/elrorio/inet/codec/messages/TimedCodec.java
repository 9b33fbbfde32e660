package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.codec.model.NoticeMessage;
import com.elrorio.util.io.binary.BooleanSerializer;
import com.elrorio.util.io.binary.LongSerializer;
import com.elrorio.util.io.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TimedCodec extends BaseCodec {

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
    public com.elrorio.inet.transfer.codec.model.Message2 read(InputStream stream) throws IOException {
        String sequence = StringSerializer.read(terminator, stream);
        long count = LongSerializer.read(stream);
        boolean trigger = BooleanSerializer.read(stream);

        return new NoticeMessage(sequence, count, trigger);
    }

    @Override
    public void write(com.elrorio.inet.transfer.codec.model.Message2 message, OutputStream stream) throws IOException {
        NoticeMessage noticeMessage = (NoticeMessage) message;

        StringSerializer.write(noticeMessage.sequence, terminator, stream);
        LongSerializer.write(noticeMessage.count, stream);
        BooleanSerializer.write(noticeMessage.trigger, stream);
    }
}
