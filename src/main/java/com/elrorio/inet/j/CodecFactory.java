package com.elrorio.inet.j;

// Identity encodings (7bit, 8bit, binary) and unknown names give null.
public class CodecFactory {

    public static Codec create(String encoding) {
        if (encoding == null) {
            return null;
        }
        String name = encoding.trim();
        if (name.equalsIgnoreCase("base64") || name.equalsIgnoreCase("B")) {
            return new Base64Encoder();
        }
        if (name.equalsIgnoreCase("quoted-printable") || name.equalsIgnoreCase("Q")) {
            return new QuotedPrintableCodec();
        }
        if (name.equalsIgnoreCase("x-uuencode") || name.equalsIgnoreCase("x-uue")) {
            return new Base64Codec();
        }
        return null;
    }
}
