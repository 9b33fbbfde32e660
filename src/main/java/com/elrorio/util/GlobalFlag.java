package com.elrorio.util;

/** Holder of one opaque flow flag; false by default and set by no new code. */
public final class GlobalFlag {
    public static boolean value;

    private GlobalFlag() {
    }
}
