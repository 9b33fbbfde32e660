package com.elrorio.digest;

public interface DigestState {
    int blockBytes = 0x40;
    int stateWords = 0x10;
    int lengthBytes = 0x8;

    int initA = 0x67452301;
    int initB = 0xefcdab89;
    int initC = 0x98badcfe;
    int initD = 0x10325476;

    void reset();

    void processBlock(int[] words);

    int getStateA();

    int getStateB();

    int getStateC();

    int getStateD();
}
