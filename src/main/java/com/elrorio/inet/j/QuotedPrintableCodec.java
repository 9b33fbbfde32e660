package com.elrorio.inet.j;

import java.io.ByteArrayOutputStream;

// RFC 2045 section 6.7: soft line breaks keep encoded lines within 76 characters.
public class QuotedPrintableCodec implements Codec {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    public char[] encode(byte[] data) {
        StringBuffer out = new StringBuffer();
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                out.append("\r\n");
                lineLength = 0;
                i++;
                continue;
            }
            boolean lineEnd = i + 1 == data.length || data[i + 1] == '\r';
            String piece;
            if ((b >= 33 && b <= 126 && b != '=') || ((b == ' ' || b == '\t') && !lineEnd)) {
                piece = String.valueOf((char) b);
            } else {
                piece = "=" + HEX[b >> 4] + HEX[b & 0x0f];
            }
            if (lineLength + piece.length() > 75) {
                out.append("=\r\n");
                lineLength = 0;
            }
            out.append(piece);
            lineLength += piece.length();
        }
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] encoded) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < encoded.length; i++) {
            char c = encoded[i];
            if (c != '=') {
                out.write(c);
            } else if (i + 1 < encoded.length && (encoded[i + 1] == '\r' || encoded[i + 1] == '\n')) {
                // soft line break
                i += encoded[i + 1] == '\r' && i + 2 < encoded.length && encoded[i + 2] == '\n' ? 2 : 1;
            } else if (i + 2 < encoded.length) {
                out.write(Integer.parseInt(new String(encoded, i + 1, 2), 16));
                i += 2;
            }
        }
        return out.toByteArray();
    }
}
