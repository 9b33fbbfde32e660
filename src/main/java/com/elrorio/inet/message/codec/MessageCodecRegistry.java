/*
 * Frames each message as one type-id byte followed by the body written by that type's codec. Reads
 * dispatch by the id; writes dispatch by the message's exact runtime class. The constructor fills
 * two maps with the same entries, keyed both ways. With flowState at zero, an unknown id on read
 * falls back to a codec that keeps the rest of the stream as raw bytes, while an unknown class on
 * write raises IOException. The public static flowState is also read by other codecs in this
 * package.
 */
package com.elrorio.inet.message.codec;

import com.elrorio.c.stream.Codec;
import com.elrorio.util.stream.fields.ByteField;
import com.elrorio.inet.transfer.stream.control.message.model.IntArrayMessage;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessage;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageA;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageC;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageD;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntMessage;
import com.elrorio.inet.transfer.stream.control.message.model.RemainderBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.TripleIntMessage;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class MessageCodecRegistry implements Codec<Message2> {

    /**
     * Default table for ids 0 to 9. Each id and each class appears once, so both maps receive ten
     * entries.
     */
    private static final CodecRegistryEntry[] entries = {
            new CodecRegistryEntry(0, QuadIntBytesMessage.class, new QuadIntBytesMessageCodec()),
            new CodecRegistryEntry(1, QuadIntMessage.class, new QuadIntMessageCodec()),
            new CodecRegistryEntry(2, TripleIntMessage.class, new TripleIntMessageCodec()),
            new CodecRegistryEntry(3, IntArrayMessage.class, new IntArrayMessageCodec()),
            new CodecRegistryEntry(4, IntLongMessage.class, new IntLongMessageCodec()),
            new CodecRegistryEntry(5, IntLongMessageB.class, new IntLongMessageBCodec()),
            new CodecRegistryEntry(6, IntMessageD.class, new IntMessageDCodec()),
            new CodecRegistryEntry(7, IntMessageC.class, new IntMessageCCodec()),
            new CodecRegistryEntry(8, IntMessageB.class, new IntMessageBCodec()),
            new CodecRegistryEntry(9, IntMessageA.class, new IntMessageACodec())};

    // Used for any type id without a registered entry
    private static final CodecRegistryEntry fallbackEntry = new CodecRegistryEntry(-1, RemainderBytesMessage.class, new RemainderBytesMessageCodec());

    /**
     * Keyed by type id. read looks ids up here after masking the id byte to the range 0 to 255.
     */
    private final Map<Integer, CodecRegistryEntry> entriesById = new HashMap<Integer, CodecRegistryEntry>();

    /**
     * Keyed by exact Class, so a subclass of a registered message type gets no entry here.
     */
    private final Map<Class, CodecRegistryEntry> entriesByClass = new HashMap<Class, CodecRegistryEntry>();

    /**
     * Each call builds a new registry with its own maps over the shared static entries and their
     * codec instances.
     */
    public static MessageCodecRegistry createDefault() {
        return new MessageCodecRegistry(entries);
    }

    /**
     * Entries are registered in array order. When two entries share an id or a class, the later
     * one replaces the earlier one in that map.
     */
    public MessageCodecRegistry(CodecRegistryEntry... entries) {
        register(entries);
    }

    public Message2 read(InputStream input) throws IOException {
        // The id byte is masked with 0xFF so ids above 127 stay positive. With flowState at zero,
        // an unregistered id such as 200 goes to the fallback codec, which reads a commandId and
        // then every byte still available.
        return findById(ByteField.read(input) & 0xFF).codec.read(input);
    }

    public void write(Message2 message, OutputStream output) throws IOException {
        CodecRegistryEntry entry = findByClass(message.getClass());
        // The id is narrowed to a byte. Ids from 0 to 255 come back unchanged after read's 0xFF
        // mask, but -1 would come back as 255.
        ByteField.write((byte)entry.typeId, output);
        entry.codec.write(message, output);
    }

    private void register(CodecRegistryEntry[] entries) {
        for (CodecRegistryEntry entry : entries) {
            // Both maps get the same entry, so a message written under one entry's id is read back
            // by that entry's codec.
            entriesById.put(entry.typeId, entry);
            entriesByClass.put(entry.messageType, entry);
        }
    }

    private CodecRegistryEntry findById(int typeId) throws IOException {
        CodecRegistryEntry entry = entriesById.get(typeId);
        // With flowState at zero, a missing id resolves to fallbackEntry instead of null.
        if(flowState != 0 ? false : entry == null)
            entry = fallbackEntry;
        return entry;
    }

    private CodecRegistryEntry findByClass(Class messageType) throws IOException {
        CodecRegistryEntry entry = entriesByClass.get(messageType);
        // With flowState at zero, an unregistered class raises IOException with errorPrefix
        // followed by the class. RemainderBytesMessage is absent from the default table, so
        // writing one takes this path.
        if(flowState != 0 ? false : entry == null)
            throw new IOException(errorPrefix + messageType);
        return entry;
    }

    private static final String errorPrefix = decode("");

    /**
     * Uses the same XOR scheme as CodecRegistryEntry.decode but with the key cycle 70, 61, 32, 57,
     * 100. Index 5 wraps back to key 70.
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 70;
                    break;
                case 1:
                    key = 61;
                    break;
                case 2:
                    key = 32;
                    break;
                case 3:
                    key = 57;
                    break;
                default:
                    key = 100;
                    break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    // Shared control flag; while nonzero the codecs of this package skip their usual checks
    public static int flowState;
}
