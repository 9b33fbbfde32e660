/*
 * Name matcher that tests names against a compiled java.util.regex Pattern, with a toString that
 * shows the pattern after a prefix decoded at class load.
 */
package com.elrorio.util.filter;

import java.util.regex.Pattern;

/**
 * Wraps a java.util.regex pattern to provide a {@link NameMatcher} implementation.
 */
public class RegexMatcher
    implements NameMatcher {

    private final Pattern pattern;

    /**
     * Each char is XOR-ed with one of five keys picked by its index modulo 5, and the result is
     * interned.
     */
    private static final String TEXT;

    // decodes the text used by toString
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 57;
                    break;
                case 1:
                    key = 90;
                    break;
                case 2:
                    key = 46;
                    break;
                case 3:
                    key = 34;
                    break;
                default:
                    key = 74;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        TEXT = new String(chars).intern();
    }


    public RegexMatcher(Pattern pattern){
        this.pattern = pattern;
    }


    public boolean matches2(String s) {
        // This uses matches, so the whole name must fit the pattern: "a.*" accepts "abc" but
        // rejects "xabc".
        return pattern.matcher(s).matches();
    }

    @Override
    public String toString() {
        return TEXT + pattern + '}';
    }
}
