package com.elrorio.util.stream.fields;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

class FieldsRoundTripTest {

    @Test
    void everyFieldTypeReadsBackWhatWasWrittenThroughOneStream() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        BooleanField.write(true, out);
        BooleanField.write(false, out);
        ByteField.write((byte) 0xF0, out);
        ShortField.write((short) -2, out);
        IntField.write(0x01020304, out);
        LongField.write(Long.MIN_VALUE + 7, out);
        StringField.write("größe\u0000;x", "", out);
        StringField.write("with delimiter", "\n", out);
        StringField.write(null, "", out);
        ByteArrayField.write(new byte[] {1, 2, 3}, out);
        ByteArrayField.write(new byte[] {9, 8, 7, 6, 5}, 1, 3, out);
        ByteArrayField.write(new byte[0], out);

        ByteArrayInputStream in = new ByteArrayInputStream(out.toByteArray());
        assertTrue(BooleanField.read(in));
        assertFalse(BooleanField.read(in));
        assertEquals((byte) 0xF0, ByteField.read(in));
        assertEquals((short) -2, ShortField.read(in));
        assertEquals(0x01020304, IntField.read(in));
        assertEquals(Long.MIN_VALUE + 7, LongField.read(in));
        assertEquals("größe\u0000;x", StringField.read("", in));
        assertEquals("with delimiter", StringField.read("\n", in));
        assertNull(StringField.read("", in));
        assertArrayEquals(new byte[] {1, 2, 3}, ByteArrayField.read(in));
        assertArrayEquals(new byte[] {8, 7, 6}, ByteArrayField.read(in));
        assertArrayEquals(new byte[0], ByteArrayField.read(in));
        assertEquals(-1, in.read());
    }

    @Test
    void intIsBigEndian() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IntField.write(0x01020304, out);
        assertArrayEquals(new byte[] {1, 2, 3, 4}, out.toByteArray());
    }

    @Test
    void truncatedStreamEndsInEofException() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteArrayField.write(new byte[] {1, 2, 3, 4}, out);
        byte[] cut = Arrays.copyOf(out.toByteArray(), out.size() - 1);
        assertThrows(EOFException.class, () -> ByteArrayField.read(new ByteArrayInputStream(cut)));
        assertThrows(EOFException.class, () -> LongField.read(new ByteArrayInputStream(new byte[3])));
        assertThrows(EOFException.class, () -> BooleanField.read(new ByteArrayInputStream(new byte[0])));
    }

    @Test
    void wrongDelimiterIsReported() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringField.write("name", ";", out);
        assertThrows(IOException.class, () -> StringField.read(":", new ByteArrayInputStream(out.toByteArray())));
    }
}
