/*
 * Name matcher that delegates each test to a GlobPattern, either built from a string or supplied
 * ready-made. Besides formatting the pattern after a prefix decoded at class load, its toString
 * increments the shared RegexMatcherFactory.counter whenever Checks.toggle is true. That counter
 * changes how both file filters behave.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Checks;
import com.elrorio.util.GlobPattern;

public class GlobMatcher
    implements NameMatcher {

    private final GlobPattern glob;

    /**
     * Decoded once at class load by XOR-ing each char with one of five keys, chosen by its index
     * modulo 5.
     */
    private static final String TEXT;

    // decodes the text used by toString
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 70;
                    break;
                case 2:
                    key = 75;
                    break;
                case 3:
                    key = 58;
                    break;
                default:
                    key = 40;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        TEXT = new String(chars).intern();
    }


    public GlobMatcher(GlobPattern glob) {
        this.glob = glob;
    }


    public GlobMatcher(String glob) {
        this(new GlobPattern(glob));
    }


    public boolean matches2(String candidate) {
        return glob.matches(candidate);
    }


    @Override
    public String toString() {
        int count = RegexMatcherFactory.counter;
        final String s = TEXT + glob + '}';
        if(Checks.toggle){
            // Each such call adds one, so a single call moves counter from 0 to 1 and the file
            // filters then stop checking names.
            count++;
            RegexMatcherFactory.counter = count;
        }
        return s;
    }
}
