/*
 * Converts byte arrays to and from text made of two-digit hex pairs joined by a separator. The
 * static helpers each build a one-off codec with the chosen separator, a colon by default, and
 * pass the work to encode or decode. Encoding writes every byte as two lowercase digits. Decoding
 * splits on the separator, or, when the separator is empty, cuts the text into fixed pairs so that
 * output written without a separator decodes back.
 */
package com.elrorio.util;

/**
 * An encoder/decoder for executing hexidecimal codec for arbitrary byte arrays using
 * the <b>:</b> separator character, unless specified.
 *
 */
public final class HexCodec implements Codec {
    public static final String DEFAULT_SEPARATOR = ":";
    /**
     * Fixed at construction; an empty value makes decode cut the text into pairs instead of
     * splitting it.
     */
    private final String separator;

    public static String toHexString(final byte[] b) {
        return HexCodec.toHexString(b, 0, b.length);
    }

    public static String toHexString(final byte[] b, final int offset, final int len) {
        return HexCodec.toHexString(b, offset, len, ":");
    }

    public static String toHexString(final byte[] b, final String separator) {
        return HexCodec.toHexString(b, 0, b.length, separator);
    }

    public static String toHexString(final byte[] b, final int offset, final int len, final String separator) {
        HexCodec codec = new HexCodec(separator);
        return codec.encode(b, offset, len);
    }

    public static byte[] fromHexString(final String s) {
        return HexCodec.fromHexString(s, ":");
    }

    public static byte[] fromHexString(final String s, final String separator) {
        HexCodec codec = new HexCodec(separator);
        return codec.decode(s);
    }

    public HexCodec(final String separator) {
        Checks.checkNotNull((Object) separator);
        this.separator = separator;
    }

    public HexCodec() {
        this(":");
    }

    public String encode(final byte[] b) {
        return encode(b, 0, b.length);
    }

    public String encode(final byte[] b, final int offset, final int len) {
        Checks.checkRange(b, offset, len);
        StringBuffer buf = new StringBuffer();

        for (int i = 0; i < len; i++) {
            if (i > 0) {
                buf.append(separator);
            }
            // Masking gives 0 to 255, so values up to 15 get a padding zero: byte 10 becomes "0a",
            // byte -1 becomes "ff", and {1, -1} encodes as "01:ff".
            if ((b[offset + i] & 0xff) <= 0x0f) {
                buf.append('0');
            }
            buf.append(Integer.toHexString(b[offset + i] & 0xff));
        }
        return buf.toString();
    }

    public byte[] decode(final String s) {
        Checks.checkNotNull((Object) s);
        String[] hexPairs;
        // If a separator is specified, match on it.
        if (separator.length() != 0) {
            hexPairs = StringUtils.split(s, separator, false);
        }
        else {
            return decodeSegments(s);
        }
        // Decode.
        byte[] b = new byte[hexPairs.length];
        for (int i=0;i<hexPairs.length;i++) {
            // Each piece is read as base 16; a piece that is not hex makes parseInt throw
            // NumberFormatException.
            b[i] = (byte)Integer.parseInt(hexPairs[i], 16);
        }
        return b;
    }

    private byte[] decodeSegments(final String s) {
        // a trailing single digit forms its own byte
        byte[] array = new byte[(s.length() + 1)/2];
        int arrayPos = 0;
        for (int i=0;i<s.length();i+=2) {
            int end = i + 2;
            // Clamping keeps substring inside the string when only one digit is left.
            end = (end > s.length()) ? s.length() : end;

            String substring = s.substring(i, end);
            byte b = (byte)Integer.parseInt(substring, 16);
            array[arrayPos] = b;
            arrayPos++;
        }
        return array;
    }
}
