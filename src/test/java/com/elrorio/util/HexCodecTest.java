package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class HexCodecTest {

    private static final byte[] BYTES = {0x00, 0x0f, (byte) 0xa0, (byte) 0xff, 0x7e};

    @Test
    void encodesAndDecodesWithTheDefaultSeparator() {
        assertEquals("00:0f:a0:ff:7e", HexCodec.toHexString(BYTES));
        assertArrayEquals(BYTES, HexCodec.fromHexString("00:0F:a0:ff:7e"));
        assertEquals("0f:a0", HexCodec.toHexString(BYTES, 1, 2));
    }

    @Test
    void malformedInputIsRejected() {
        assertThrows(NumberFormatException.class, () -> HexCodec.fromHexString("00:zz"));
        assertThrows(NumberFormatException.class, () -> new HexCodec("").decode("0g"));
    }
}
