package com.elrorio.digest;

public interface Sha1State {
    int blockBytes = 0x40; // 512 bits
    int wordsPerBlock = 0x10; // 16 x 32-bit words
    int rounds = 0x50;
    int lengthBytes = 0x8;

    int initA = 0x67452301;
    int initB = 0xefcdab89;
    int initC = 0x98badcfe;
    int initD = 0x10325476;
    int initE = 0xC3D2E1F0;

    int roundConstant1 = 0x5a827999;
    int roundConstant2 = 0x6ed9eba1;
    int roundConstant3 = 0x8f1bbcdc;
    int roundConstant4 = 0xca62c1d6;

    void reset();

    void processBlock(int[] words);

    int getStateA();

    int getStateB();

    int getStateC();

    int getStateD();

    int getStateE();
}
