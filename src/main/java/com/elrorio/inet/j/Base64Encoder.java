package com.elrorio.inet.j;

import com.elrorio.util.Base64Codec;

public class Base64Encoder implements Codec {

    public char[] encode(byte[] data) {
        return Base64Codec.encodeBase64(data).toCharArray();
    }

    public byte[] decode(char[] encoded) {
        return Base64Codec.decodeBase64(new String(encoded));
    }
}
