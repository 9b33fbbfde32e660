package com.elrorio.inet.j;

/**
 * A content-transfer-encoding: turns bytes into characters and back.
 */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] encoded);
}
