package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.codec.model.ExtendedMessage;
import com.elrorio.util.Duration;
import com.elrorio.util.io.binary.BooleanSerializer;
import com.elrorio.util.io.binary.LongSerializer;
import com.elrorio.util.io.binary.StringSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedCodec extends BaseCodec {

    private static final String terminator;

    // XOR-decodes the stored constant when the class loads
    static {
        char[] chars = "".toCharArray();
        int length = chars.length;
        for (int i = 0; length > i; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 127;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 37;
                    break;
                default:
                    key = 86;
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
        Duration duration = Duration.ofMillis(LongSerializer.read(stream));
        boolean trigger = BooleanSerializer.read(stream);
        boolean error = BooleanSerializer.read(stream);

        return new ExtendedMessage(sequence, count, duration, trigger, error);
    }

    @Override
    public void write(com.elrorio.inet.transfer.codec.model.Message2 message, OutputStream stream) throws IOException {
        ExtendedMessage extendedMessage = (ExtendedMessage) message;

        StringSerializer.write(extendedMessage.sequence, terminator, stream);
        LongSerializer.write(extendedMessage.count, stream);
        LongSerializer.write(extendedMessage.duration.toBaseUnits(), stream);
        BooleanSerializer.write(extendedMessage.trigger, stream);
        BooleanSerializer.write(extendedMessage.error, stream);
    }
}
