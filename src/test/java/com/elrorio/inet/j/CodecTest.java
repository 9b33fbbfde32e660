package com.elrorio.inet.j;

import org.junit.jupiter.api.Test;

import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The content-transfer-encodings as CodecFactory hands them out. */
class CodecTest {

    @Test
    void base64EncodesAndDecodes() {
        Codec codec = CodecFactory.create("base64");
        byte[] data = "Aladdin:open sesame".getBytes(StandardCharsets.US_ASCII);
        assertEquals("QWxhZGRpbjpvcGVuIHNlc2FtZQ==", new String(codec.encode(data)));
        assertArrayEquals(data, codec.decode("QWxhZGRpbjpvcGVuIHNlc2FtZQ==".toCharArray()));
    }

    @Test
    void quotedPrintableEscapesAndBreaksSoftly() {
        Codec codec = CodecFactory.create("Quoted-Printable");
        byte[] data = "caf\u00e9 = ok".getBytes(StandardCharsets.ISO_8859_1);
        assertEquals("caf=E9 =3D ok", new String(codec.encode(data)));
        assertArrayEquals(data, codec.decode("caf=E9 =3D o=\r\nk".toCharArray()));

        byte[] line = new byte[200];
        java.util.Arrays.fill(line, (byte) 'x');
        String encoded = new String(codec.encode(line));
        for (String part : encoded.split("\r\n")) {
            assertTrue(part.length() <= 76);
        }
        assertArrayEquals(line, codec.decode(encoded.toCharArray()));
    }

    @Test
    void uuencodeCountsEachLine() {
        Codec codec = CodecFactory.create("x-uuencode");
        String separator = System.getProperty("line.separator");
        assertEquals("#0V%T" + separator, new String(codec.encode("Cat".getBytes(StandardCharsets.US_ASCII))));

        byte[] data = new byte[100];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7);
        }
        char[] encoded = codec.encode(data);
        assertEquals(3, new String(encoded).split(separator).length);
        assertArrayEquals(data, codec.decode(encoded));
    }

    @Test
    void identityEncodingsHaveNoCodec() {
        assertNull(CodecFactory.create("7bit"));
        assertNull(CodecFactory.create(null));
    }
}
