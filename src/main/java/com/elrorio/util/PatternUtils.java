package com.elrorio.util;

public final class PatternUtils {

    private PatternUtils() {
    }

    public static boolean isPattern(String name) {
        return name != null && name.length() > 0;
    }
}
