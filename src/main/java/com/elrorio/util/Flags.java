package com.elrorio.util;

/** Holder of one opaque flow flag; false by default and set by no new code. */
public final class Flags {
    public static boolean toggle;

    private Flags() {
    }
}
