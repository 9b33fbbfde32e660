package com.elrorio.inet.codec.messages;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.message.codec.MessageCodecRegistry;
import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.transfer.protocol.RecordType;
import com.elrorio.inet.transfer.protocol.message.*;
import com.elrorio.inet.transfer.stream.control.message.model.IntArrayMessage;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessage;
import com.elrorio.inet.transfer.stream.control.message.model.IntLongMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageA;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageB;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageC;
import com.elrorio.inet.transfer.stream.control.message.model.IntMessageD;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntMessage;
import com.elrorio.inet.transfer.stream.control.message.model.RemainderBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.TripleIntMessage;
import com.elrorio.util.Duration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.MethodSource;

class CodecRoundTripTest {

    static Stream<Object> controlMessages() {
        Header file = new Header("a b.txt", RecordType.FILE, true, false, 1234567890123L, 42L);
        Header folder = new Header("dir", RecordType.DIRECTORY, false, true, -1L, 0L);
        return Stream.of(new CountMessage2(7), new CountMessage(-3), new NullMessage(), new HeaderMessage("no such file"),
            new EmptyMessage2(), new MarkerMessage(), new EmptyMessage(), new NameMessage("name", "wert ä"),
            new SuffixTextMessage("/x/y"), new FlagMessage(file), new PrefixMessage("p"), new BytesMessage(new byte[] {0, -1, 5}),
            new SequenceMessage("/"), new RecordListMessage(List.of(file, folder)), new TextMessageWrapper("gone"),
            new TextPairMessage("SITE", "CHMOD 644 x"), new NamedMessage("result"), new FlagMessage2("f", true),
            new ReplyMessage("old", "new"), new LongMessage("t", Long.MAX_VALUE),
            new ExtendedMessage("d", 99L, Duration.ofMillis(3000L), true, false), new IntMessage(21), new NoticeMessage("u", 5L, true),
            new IntMessage2(23), new NameBytesMessage("n", 4, new byte[] {9}), new RawMessage(new byte[0]));
    }

    static Stream<Object> datagramMessages() {
        return Stream.of(new QuadIntBytesMessage(1, 2, 3, 4, new byte[] {7, 8}), new QuadIntMessage(1, 2, 3, 4),
            new TripleIntMessage(1, 2, 3), new IntArrayMessage(1, 2, 3, new int[] {0, 65535, 17}),
            new IntLongMessage(1, Long.MIN_VALUE), new IntLongMessageB(1, 5L), new IntMessageD(6), new IntMessageC(7),
            new IntMessageB(8), new IntMessageA(9));
    }

    @ParameterizedTest
    @MethodSource("controlMessages")
    void everyControlMessageReadsBackThroughTheLengthFrame(Message2 message) throws IOException {
        MessageCodec codec = MessageCodec.createDefault();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        codec.write(message, out);
        codec.write(new EmptyMessage(), out);

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertSameFields(message, codec.read(in));
        assertInstanceOf(EmptyMessage.class, codec.read(in));
        assertEquals(0, in.available());
    }

    @ParameterizedTest
    @MethodSource("datagramMessages")
    void everyDatagramMessageReadsBack(com.elrorio.inet.transfer.stream.control.message.model.Message2 message) throws IOException {
        MessageCodecRegistry registry = MessageCodecRegistry.createDefault();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        registry.write(message, out);

        assertSameFields(message, registry.read(new ByteArrayInputStream(out.toByteArray())));
    }

    @Test
    void aDatagramOfAnUnknownTypeKeepsItsStreamAndBytes() throws IOException {
        byte[] datagram = {42, 0, 0, 0, 5, 1, 2, 3};

        RemainderBytesMessage message = (RemainderBytesMessage) MessageCodecRegistry.createDefault().read(new ByteArrayInputStream(datagram));

        assertEquals(5, message.commandId);
        assertArrayEquals(new byte[] {1, 2, 3}, message.payload);
    }

    @Test
    void unknownCodesAndClassesAreRefused() {
        byte[] frame = {0, 0, 0, 1, 26};
        assertThrows(IOException.class, () -> MessageCodec.createDefault().read(new ByteArrayInputStream(frame)));
        assertThrows(IOException.class, () -> MessageCodecRegistry.createDefault()
            .write(new RemainderBytesMessage(1, new byte[0]), new ByteArrayOutputStream()));
    }

    /** Compares the public instance fields, into headers, durations, lists and arrays. */
    private static void assertSameFields(Object expected, Object actual) {
        if (expected instanceof List) {
            List<?> list = (List<?>) expected;
            assertEquals(list.size(), ((List<?>) actual).size());
            for (int i = 0; i < list.size(); i++) {
                assertSameFields(list.get(i), ((List<?>) actual).get(i));
            }
            return;
        }
        assertEquals(expected.getClass(), actual.getClass());
        if (expected instanceof Enum || !expected.getClass().getName().startsWith("com.elrorio.")) {
            assertEquals(Arrays.deepToString(new Object[] {expected}), Arrays.deepToString(new Object[] {actual}));
            return;
        }
        try {
            for (Field field : expected.getClass().getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.getName().equals("source")
                    && !field.getName().equals("destination")) {
                    assertSameFields(field.get(expected), field.get(actual));
                }
            }
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }
}
