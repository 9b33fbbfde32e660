package com.elrorio.util;

public final class PatternUtils {

    private PatternUtils() {
    }

    public static boolean isPattern(String name) {
        return StringUtils.notEmpty(name);
    }
}
