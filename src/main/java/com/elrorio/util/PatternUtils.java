package com.elrorio.util;

/**
 * Helpers for the optional name patterns and suffixes that callers may leave out.
 */
public final class PatternUtils {

    private PatternUtils() {
    }

    /**
     * @return <code>true</code> if a pattern (or suffix) was given, that is the value is neither null nor empty
     */
    public static boolean isPattern(String name) {
        return name != null && name.length() > 0;
    }
}
