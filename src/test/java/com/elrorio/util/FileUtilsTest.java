package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileUtilsTest {

    @TempDir
    Path dir;

    @Test
    void getRelativePathJoinsTheElementsBelowTheRootWithSlashes() throws Exception {
        File root = dir.toFile();
        File file = new File(root, "a" + File.separator + "b" + File.separator + "c.txt");

        assertEquals("a/b", FileUtils.getRelativePath(root, file));
        assertEquals("a/b/c.txt", FileUtils.getRelativePath(root, file, false));
        assertEquals("", FileUtils.getRelativePath(root, new File(root, "top.txt")));
    }
}
