package com.elrorio.digest;

public final class Bits {
    public static int rotateLeft(int v, int cnt) {
        return v << cnt | v >>> 32 - cnt;
    }

    private Bits() {
    }
}
