package com.elrorio.util.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NameFiltersTest {

    @TempDir
    Path dir;

    @Test
    void regexMatcherMatchesWholeNames() throws Exception {
        NameMatcher matcher = new RegexMatcherFactory().createMatcher(".*\\.txt");
        assertTrue(matcher.matches2("notes.txt"));
        assertFalse(matcher.matches2("notes.txt.bak"));
        assertFalse(matcher.matches2("NOTES.TXT"));

        assertTrue(new RegexMatcherFactory().caseInsensitive().createMatcher(".*\\.txt").matches2("NOTES.TXT"));
        // case-insensitivity adds to the flags the factory was made with
        assertTrue(new RegexMatcherFactory(Pattern.DOTALL).caseInsensitive().createMatcher("a.b").matches2("A\nB"));
        assertTrue(new AllMatcher().matches2("anything"));
        assertFalse(new NoneMatcher().matches2("anything"));
    }

    @Test
    void fileAndDirectoryFiltersCheckTheKindAndTheName() throws Exception {
        File logFile = Files.createFile(dir.resolve("app.log")).toFile();
        File logDir = Files.createDirectory(dir.resolve("old.log")).toFile();
        File other = Files.createFile(dir.resolve("app.txt")).toFile();
        NameMatcher logs = new RegexMatcherFactory().createMatcher(".*\\.log");

        FileNameFilter files = new FileNameFilter(logs);
        assertTrue(files.accept(logFile));
        assertFalse(files.accept(logDir));
        assertFalse(files.accept(other));

        DirectoryNameFilter dirs = new DirectoryNameFilter(logs);
        assertTrue(dirs.accept(logDir));
        assertFalse(dirs.accept(logFile));
        assertFalse(dirs.accept(dir.toFile()));
    }
}
