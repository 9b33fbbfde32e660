package com.elrorio.util;

/**
 * Helpers for glob patterns, see {@link GlobPattern}.
 */
public final class PatternUtils {

    private static final String METACHARACTERS = "*?[";

    private PatternUtils() {
    }

    /**
     * @return <code>true</code> if the name holds a glob metacharacter (<code>*</code>, <code>?</code>
     * or <code>[</code>), so it should be matched as a pattern rather than taken as a plain name
     */
    public static boolean isPattern(String name) {
        if (name == null) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            if (METACHARACTERS.indexOf(name.charAt(i)) != -1) {
                return true;
            }
        }
        return false;
    }
}
