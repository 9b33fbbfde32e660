/*
 * Serializes an ExtendedMessage as five untagged fields in fixed order: the sequence string, a
 * long count, a long duration, and then two booleans for trigger and error. read and write must
 * list the fields in the same order, because nothing on the wire names them. Swapping two lines in
 * one method shifts every later field and garbles the whole message without raising an error.
 */
package com.elrorio.inet.codec.messages;

import com.elrorio.inet.transfer.protocol.message.ExtendedMessage;
import com.elrorio.util.Duration;
import com.elrorio.util.stream.fields.BooleanField;
import com.elrorio.util.stream.fields.LongField;
import com.elrorio.util.stream.fields.StringField;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ExtendedCodec extends BaseCodec {

    /**
     * One value is passed to StringField in both read and write, so both directions of the
     * sequence string always use the same delimiter.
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
    public com.elrorio.inet.transfer.protocol.message.Message2 read(InputStream stream) throws IOException {
        String sequence = StringField.read(terminator, stream);
        long count = LongField.read(stream);
        // The raw long is taken as milliseconds, so 1500 on the wire becomes
        // Duration.ofMillis(1500). write sends duration.toBaseUnits(), so the pair only
        // round-trips when that base unit is milliseconds.
        Duration duration = Duration.ofMillis(LongField.read(stream));
        // Trigger is read before error, matching the order of the two BooleanField writes below.
        boolean trigger = BooleanField.read(stream);
        boolean error = BooleanField.read(stream);

        return new ExtendedMessage(sequence, count, duration, trigger, error);
    }

    @Override
    public void write(com.elrorio.inet.transfer.protocol.message.Message2 message, OutputStream stream) throws IOException {
        // The unchecked cast throws ClassCastException for any non-ExtendedMessage argument.
        ExtendedMessage extendedMessage = (ExtendedMessage) message;

        StringField.write(extendedMessage.sequence, terminator, stream);
        LongField.write(extendedMessage.count, stream);
        LongField.write(extendedMessage.duration.toBaseUnits(), stream);
        BooleanField.write(extendedMessage.trigger, stream);
        BooleanField.write(extendedMessage.error, stream);
    }
}
