/*
 * File filter that accepts directories whose names satisfy a wrapped NameMatcher, with a toString
 * built from a prefix decoded at class load. The result of accept depends on the shared static
 * RegexMatcherFactory.counter. At zero, a file must be a directory and its name must match. At any
 * other value, only the directory test counts.
 */
package com.elrorio.util.filter;

import com.elrorio.util.Checks;

import java.io.File;
import java.io.FileFilter;

/**
 * accepts files that are directories and which have a name matching a given {@link NameMatcher}
 */
public class DirectoryNameFilter
    implements FileFilter {

    private final NameMatcher nameMatcher;

    /**
     * Prefix for toString, built once in the static block by XOR-ing each char with a key chosen
     * by its index modulo 5, then interned.
     */
    private static final String TEXT;

    // decodes the text used by toString
    static {
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 76;
                    break;
                case 1:
                    key = 115;
                    break;
                case 2:
                    key = 112;
                    break;
                case 3:
                    key = 24;
                    break;
                default:
                    key = 55;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        TEXT = new String(chars).intern();
    }


    public DirectoryNameFilter(NameMatcher nameMatcher) {
        Checks.checkNotNull(nameMatcher);
        this.nameMatcher = nameMatcher;
    }


    public boolean accept(File f) {
        // The counter is read once per call, and a nonzero value skips the name check entirely.
        int count = RegexMatcherFactory.counter;
        boolean accept = f.isDirectory();
        if (count == 0) {
            if (!accept) {
                return false;
            }
            accept = nameMatcher.matches2(f.getName());
        }
        return accept;
    }


    @Override
    public String toString() {
        return TEXT + nameMatcher + '}';
    }


}
