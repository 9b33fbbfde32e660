package com.elrorio.inet.i;

import org.junit.jupiter.api.Test;

import java.io.UnsupportedEncodingException;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** RFC 2047 encoded words through inet.i.g. */
class EncodedWordsTest {

    @Test
    void encodesAndDecodesWords() throws Exception {
        assertEquals("=?UTF-8?B?R3LDvMOfZQ==?=", g.a("Gr\u00fc\u00dfe", "UTF-8", 0));
        assertEquals("Hello Gr\u00fc\u00dfe and caf\u00e9 au lait",
                g.a("Hello =?UTF-8?B?R3LDvMOfZQ==?= and =?ISO-8859-1?q?caf=E9_au_lait?="));
    }

    @Test
    void splitsLongTextIntoWordsThatFitTheLine() throws Exception {
        String text = "\u00c4\u00d6\u00dc \u00e4\u00f6\u00fc \u00df ".repeat(8);
        String encoded = g.a(text, "UTF-8", 9);
        StringBuilder decoded = new StringBuilder();
        for (String word : encoded.split(" ")) {
            assertTrue(word.length() < 75 - 9, word);
            decoded.append(g.d(word));
        }
        assertEquals(text, decoded.toString());
    }

    @Test
    void leavesPlainCharsetsAndBrokenWordsAlone() throws Exception {
        assertEquals("plain text", g.a("plain text", "US-ASCII", 0));
        assertEquals("=?UTF-8?X?abc?= stays", g.a("=?UTF-8?X?abc?= stays"));
        assertThrows(UnsupportedEncodingException.class, () -> g.a("x", "UTF-8", 75));
        // one character's word is already too long for what is left of the line
        assertThrows(UnsupportedEncodingException.class, () -> g.a("\u00e9\u00e9", "UTF-8", 60));
    }
}
