package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.elrorio.util.filter.GlobMatcherFactory;
import com.elrorio.util.filter.NameMatcher;

class GlobPatternTest {

    @Test
    void starMatchesTheWholeNameOnly() {
        GlobPattern glob = new GlobPattern("*.txt");
        assertTrue(glob.matches("notes.txt"));
        assertTrue(glob.matches(".txt"));
        assertFalse(glob.matches("notes.txt.bak"));
        assertFalse(glob.matches("notes_txt"));
        assertFalse(glob.matches("NOTES.TXT"));
    }

    @Test
    void questionMarkMatchesExactlyOneCharacter() {
        GlobPattern glob = new GlobPattern("file?.dat");
        assertTrue(glob.matches("file1.dat"));
        assertFalse(glob.matches("file.dat"));
        assertFalse(glob.matches("file12.dat"));
    }

    @Test
    void bracketClassesRangesAndNegation() {
        assertTrue(new GlobPattern("log[0-9].txt").matches("log7.txt"));
        assertFalse(new GlobPattern("log[0-9].txt").matches("logx.txt"));
        assertTrue(new GlobPattern("[abc]*").matches("beta"));
        assertFalse(new GlobPattern("[!abc]*").matches("beta"));
        assertTrue(new GlobPattern("[^abc]*").matches("delta"));
        assertTrue(new GlobPattern("[]x]").matches("]"));
        // an unclosed bracket stands for itself
        assertTrue(new GlobPattern("a[1").matches("a[1"));
    }

    @Test
    void regexCharactersAreLiteral() {
        GlobPattern glob = new GlobPattern("a+b(1)$.{x}");
        assertTrue(glob.matches("a+b(1)$.{x}"));
        assertFalse(glob.matches("aab(1)$.{x}"));
    }

    @Test
    void matcherFromTheFactoryAsTheFtpClientUsesIt() throws Exception {
        NameMatcher matcher = new GlobMatcherFactory().createMatcher("*.csv");
        assertTrue(matcher.matches2("data.csv"));
        assertFalse(matcher.matches2("data.csv.gz"));
    }
}
