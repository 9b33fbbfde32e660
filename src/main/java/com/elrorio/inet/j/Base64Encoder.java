package com.elrorio.inet.j;

import com.elrorio.util.Base64Codec;

/**
 * The Base64 content-transfer-encoding (RFC 2045 section 6.8), done by {@link Base64Codec}.
 */
public class Base64Encoder implements Codec {

    public char[] encode(byte[] data) {
        return Base64Codec.encodeBase64(data).toCharArray();
    }

    public byte[] decode(char[] encoded) {
        return Base64Codec.decodeBase64(new String(encoded));
    }
}
