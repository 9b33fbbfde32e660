package com.elrorio.inet.cookie;

import org.junit.jupiter.api.Test;
import org.objenesis.ObjenesisStd;

import java.nio.charset.StandardCharsets;
import java.util.Hashtable;
import java.util.Vector;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

/** MIME entities: multipart bodies built and parsed back, header fields, transfer encodings. */
class MimeEntityTest {

    /** MimeEntity's constructor holds the licence check: create it without and set what it sets. */
    static MimeEntity newEntity() {
        MimeEntity entity = new ObjenesisStd().newInstance(MimeEntity.class);
        entity.headers = new Vector();
        entity.parts = new Vector();
        entity.headerMap = new Hashtable();
        return entity;
    }

    @Test
    void buildsMultipartBodyAndParsesItBackIntoParts() throws Exception {
        MimeEntity text = newEntity();
        text.setText("first part", "UTF-8");
        MimeEntity binary = newEntity();
        binary.setHeaderValue("Content-Transfer-Encoding", "base64");
        byte[] data = new byte[300];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) i;
        }
        binary.setBody(data);
        MimeEntity message = newEntity();
        message.addPart(text);
        message.addPart(binary);

        MimeEntity parsed = new MimeEntity(message.toBytes());

        assertEquals("multipart/mixed", parsed.getHeaderValue("content-type"));
        assertEquals(message.getContentId(), parsed.getContentId());
        assertEquals("first part", parsed.getPart(0).getText());
        assertEquals("UTF-8", parsed.getPart(0).getHeader("Content-Type").getAttribute("charset").getValue());
        assertArrayEquals(data, parsed.getPart(1).getDecodedBody());

        MimeEntity plain = newEntity();
        plain.setText("plain", null); // no charset named: US-ASCII
        assertEquals("us-ascii", plain.getHeader("Content-Type").getAttribute("charset").getValue());
    }

    @Test
    void parsesHeaderParametersEncodedWordsAndQuotedPrintable() throws Exception {
        String source = "Content-Type: text/plain;\r\n charset=\"ISO-8859-1\"\r\n"
                + "Subject: =?ISO-8859-1?Q?caf=E9_cr=E8me?=\r\n"
                + "Content-Transfer-Encoding: quoted-printable\r\n\r\n"
                + "caf=E9 =3D=\r\n ok";
        MimeEntity entity = new MimeEntity(source.getBytes(StandardCharsets.ISO_8859_1));

        assertEquals("ISO-8859-1", entity.getHeader("content-type").getAttribute("charset").getValue());
        assertEquals("caf\u00e9 cr\u00e8me", entity.getHeaderValue("Subject"));
        assertEquals("caf\u00e9 = ok", entity.getText());
    }

    @Test
    void encodesNonAsciiHeaderValuesAsWords() throws Exception {
        Cookie header = new Cookie("Subject", "Gr\u00fc\u00dfe", "UTF-8");
        assertEquals("Subject: =?UTF-8?B?R3LDvMOfZQ==?=", header.toString());
        assertEquals("Gr\u00fc\u00dfe", header.getValue());

        Cookie to = new Cookie("To", "\"J\u00fcrgen\" <j@example.com>, plain@example.com", "UTF-8");
        assertEquals("To: \"=?UTF-8?B?SsO8cmdlbg==?=\" <j@example.com>, plain@example.com", to.toString());
    }
}
