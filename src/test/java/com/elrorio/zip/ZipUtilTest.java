package com.elrorio.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

class ZipUtilTest {

    @TempDir
    Path dir;

    /** A ZipUtil behind the licence check: the fields its constructor's initialisers would set, nothing else. */
    private static ZipUtil zipUtil() throws Exception {
        ZipUtil util = new ObjenesisStd().newInstance(ZipUtil.class);
        set(util, "currentPath", "");
        set(util, "listeners", new Vector<Object>());
        return util;
    }

    private static void set(Object target, String name, Object value) throws Exception {
        Field field = ZipUtil.class.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    @Test
    void zipsADirectoryTreeAndUnzipsItToEqualBytes() throws Exception {
        Path tree = Files.createDirectories(dir.resolve("site/docs/old"));
        Files.write(dir.resolve("site/index.html"), "<html>home</html>".getBytes(StandardCharsets.UTF_8));
        Files.write(dir.resolve("site/docs/guide.txt"), "guide ".repeat(500).getBytes(StandardCharsets.UTF_8));
        byte[] binary = new byte[5000];
        for (int i = 0; i < binary.length; i++) {
            binary[i] = (byte) (i * 31);
        }
        Files.write(tree.resolve("data.bin"), binary);
        File site = dir.resolve("site").toFile();

        ZipUtil util = zipUtil();
        List<String> zipped = new ArrayList<>();
        List<String> unzipped = new ArrayList<>();
        util.addListener(new FileListener() {
            public void onCompressed(ZipFileEvent evt) {
                zipped.add(evt.getFile().getName());
            }

            public void onDecompressed(UnzipFileEvent evt) {
                unzipped.add(evt.getFile().getName());
            }
        });
        util.compress(site, site); // a directory as target: the archive is named after the tree and kept out of it
        File archive = new File(site, "site.zip");
        assertTrue(archive.isFile());

        File target = Files.createDirectories(dir.resolve("out")).toFile();
        util.decompress(archive, target);

        assertArrayEquals(Files.readAllBytes(dir.resolve("site/index.html")),
                Files.readAllBytes(dir.resolve("out/site/index.html")));
        assertArrayEquals(Files.readAllBytes(dir.resolve("site/docs/guide.txt")),
                Files.readAllBytes(dir.resolve("out/site/docs/guide.txt")));
        assertArrayEquals(binary, Files.readAllBytes(dir.resolve("out/site/docs/old/data.bin")));
        assertFalse(Files.exists(dir.resolve("out/site/site.zip")));
        assertEquals(3, zipped.size());
        assertEquals(3, unzipped.size());

        // files zipped from a list are entered under their own names
        File listed = dir.resolve("listed.zip").toFile();
        util.zipFiles(listed, new Vector<File>(List.of(dir.resolve("site/index.html").toFile())));
        try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile(listed)) {
            assertEquals("index.html", zip.entries().nextElement().getName());
        }
        // a disk that fills while the archive's end is written
        File full = Files.createSymbolicLink(dir.resolve("full.zip"), Path.of("/dev/full")).toFile();
        assertThrows(FileException.class, () -> util.zipFiles(full, new Vector<File>()));
    }

    @Test
    void refusesAnEntryThatLeadsOutsideTheTargetDirectory() throws Exception {
        File archive = dir.resolve("evil.zip").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(archive))) {
            out.putNextEntry(new ZipEntry("../evil.txt"));
            out.write("overwritten".getBytes(StandardCharsets.US_ASCII));
            out.closeEntry();
        }
        File target = Files.createDirectories(dir.resolve("inbox")).toFile();

        FileException e = assertThrows(FileException.class, () -> zipUtil().decompress(archive, target));
        assertTrue(e.getMessage().contains("outside of the target directory"), e.getMessage());
        assertFalse(Files.exists(dir.resolve("evil.txt")));
    }
}
