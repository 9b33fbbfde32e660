package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Random;

import org.junit.jupiter.api.Test;

class Base64CodecTest {

    @Test
    void encodesLikeTheJdkAndDecodesBack() {
        Codec codec = new Base64Codec();
        Random random = new Random(1);
        for (int length : new int[] {0, 1, 2, 3, 4, 5, 51}) {
            byte[] data = new byte[length];
            random.nextBytes(data);

            String encoded = codec.encode(data);
            assertEquals(Base64.getEncoder().encodeToString(data), encoded, "length " + length);
            assertArrayEquals(data, codec.decode(encoded), "length " + length);
        }
    }

    @Test
    void wrapsLinesAfter72CharactersAndDecodesWrappedText() {
        byte[] data = new byte[100];
        new Random(2).nextBytes(data);
        String mime = Base64.getMimeEncoder(72, "\r\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(data);

        String encoded = Base64Codec.encodeBase64(data);
        assertEquals(mime, encoded);
        assertEquals(72, encoded.indexOf("\r\n"));
        assertArrayEquals(data, Base64Codec.decodeBase64(encoded));
    }

    @Test
    void encodesARegionAndSkipsForeignCharactersWhenDecoding() {
        byte[] data = "xxHello, world!yy".getBytes(StandardCharsets.US_ASCII);

        assertEquals("SGVsbG8sIHdvcmxkIQ==", new Base64Codec().encodeRegion(data, 2, 13));
        assertEquals("Hello, world!",
                new String(Base64Codec.decodeBase64(" SGVs bG8s\nIHdv cmxk IQ== "), StandardCharsets.US_ASCII));
    }
}
