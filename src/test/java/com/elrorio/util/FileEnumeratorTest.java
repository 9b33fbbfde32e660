package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileEnumeratorTest {

    @TempDir
    Path dir;

    private void makeTree() throws IOException {
        Files.writeString(dir.resolve("b.txt"), "b");
        Files.writeString(dir.resolve("a.log"), "a");
        Files.createDirectory(dir.resolve("sub"));
        Files.writeString(dir.resolve("sub").resolve("inner.txt"), "i");
    }

    private static List<String> names(Enumeration<File> files) {
        List<String> result = new ArrayList<String>();
        while (files.hasMoreElements()) {
            File file = files.nextElement();
            result.add(file.getName() + (file.isFile() ? "" : "/"));
        }
        return result;
    }

    @Test
    void listsFilesAndSubdirectoriesDirectlyUnderTheDirectoryAsTheCallersAsk() throws IOException {
        makeTree();
        List<String> names = names(new FileEnumerator(dir.toString(), "", false, true, false));
        assertEquals(List.of("a.log", "b.txt", "sub/"), names);
    }

    @Test
    void patternSelectsNamesAndFlagsWiden() throws IOException {
        makeTree();
        assertEquals(List.of("b.txt"), names(new FileEnumerator(dir.toString(), "*.txt", false, true, false)));
        assertEquals(List.of("a.log", "b.txt"), names(new FileEnumerator(dir.toString(), null, false, false, false)));
        assertEquals(List.of("b.txt", "inner.txt"),
            names(new FileEnumerator(dir.toString(), "*.TXT", true, true, true)));
    }

    @Test
    void missingDirectoryGivesNothing() {
        FileEnumerator files = new FileEnumerator(dir.resolve("none").toString(), "", false, true, false);
        assertFalse(files.hasMoreElements());
    }
}
