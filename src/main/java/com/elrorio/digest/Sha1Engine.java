package com.elrorio.digest;

import com.elrorio.util.Checks;

final class Sha1Engine implements Sha1State {
    private int stateA;
    private int stateB;
    private int stateC;
    private int stateD;
    private int stateE;

    private static int ifThenElse(int x, int y, int z) {
        return z ^ (x & (y ^ z));
    }

    private static int xor3(int x, int y, int z) {
        return x ^ y ^ z;
    }

    private static int majority(int x, int y, int z) {
        return (x & y) | (x & z) | (y & z);
    }

    private static int xor3Alt(int x, int y, int z) {
        return x ^ y ^ z;
    }

    public Sha1Engine() {
        reset();
    }

    public void reset() {
        stateA = initA;
        stateB = initB;
        stateC = initC;
        stateD = initD;
        stateE = initE;
    }

    public void processBlock(int[] words) {
        int a = stateA;
        int b = stateB;
        int c = stateC;
        int d = stateD;
        int e = stateE;

        for (int i = 0; i < words.length; i++) {
            // Expand the message schedule beyond the first 16 words.
            if (i >= wordsPerBlock) {
                words[i] = Bits.rotateLeft(words[i - 3] ^ words[i - 8] ^ words[i - 14] ^ words[i - 16], 1);
            }

            int t;
            if (i < 20) {
                t = Bits.rotateLeft(a, 5) + Sha1Engine.ifThenElse(b, c, d) + e + words[i] + roundConstant1;
            } else if (i < 40) {
                t = Bits.rotateLeft(a, 5) + Sha1Engine.xor3(b, c, d) + e + words[i] + roundConstant2;
            } else if (i < 60) {
                t = Bits.rotateLeft(a, 5) + Sha1Engine.majority(b, c, d) + e + words[i] + roundConstant3;
            } else {
                t = Bits.rotateLeft(a, 5) + Sha1Engine.xor3Alt(b, c, d) + e + words[i] + roundConstant4;
            }

            e = d;
            d = c;
            c = Bits.rotateLeft(b, 30);
            b = a;
            a = t;
        }

        stateA += a;
        stateB += b;
        stateC += c;
        stateD += d;
        stateE += e;
        if (Checks.flag) {
            Md5Digest.mode++;
        }
    }

    public int getStateA() {
        return stateA;
    }

    public int getStateB() {
        return stateB;
    }

    public int getStateC() {
        return stateC;
    }

    public int getStateD() {
        return stateD;
    }

    public int getStateE() {
        return stateE;
    }

}
