package com.elrorio.inet.j;

public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] encoded);
}
