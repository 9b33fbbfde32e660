/*
 * Binds a one-byte wire type id to a message class and the codec that serializes that class.
 * MessageCodecRegistry stores each entry in two maps, one keyed by id and one keyed by class.
 * Fields are final, so an entry does not change after construction.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.util.Checks;
import com.elrorio.c.stream.Codec;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;

public class CodecRegistryEntry {

    public final int typeId;

    public final Class messageType;

    public final Codec<Message2> codec;

    /**
     * The class and codec are passed to Checks.notNull. typeId is not range-checked here, but the
     * registry writes it as one byte and masks it with 0xFF on read, so only 0 to 255 round-trip.
     */
    public CodecRegistryEntry(int typeId, Class messageType, Codec<Message2> codec) {
        this.typeId = typeId;
        Checks.notNull(messageType);
        this.messageType = messageType;
        Checks.notNull(codec);
        this.codec = codec;
    }

    @Override
    public String toString() {
        // Labels come from the decoded static table in the order 1, 0, 2.
        return labels[1] + typeId + labels[0] + messageType + labels[2] + codec + '}';
    }

    private static final String[] labels = {
            decode(""),
            decode(""),
            decode("")
    };

    /**
     * Each character is XORed with a key that cycles every five positions (80, 69, 6, 3, 48), so
     * index 7 uses key 6. The result is interned.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 80;
                    break;
                case 1:
                    key = 69;
                    break;
                case 2:
                    key = 6;
                    break;
                case 3:
                    key = 3;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }
}
