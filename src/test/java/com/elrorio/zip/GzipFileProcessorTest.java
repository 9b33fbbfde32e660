package com.elrorio.zip;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

class GzipFileProcessorTest {

    @TempDir
    Path dir;

    @Test
    void gzipsAndGunzipsAFileToEqualBytes() throws Exception {
        GzipFileProcessor gzip = new ObjenesisStd().newInstance(GzipFileProcessor.class);
        Field listeners = GzipFileProcessor.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        listeners.set(gzip, new Vector<Object>());

        byte[] data = new byte[20000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i % 97 + i / 1000);
        }
        File source = Files.write(dir.resolve("backup.tar"), data).toFile();
        File outDir = Files.createDirectories(dir.resolve("restored")).toFile();

        gzip.compress(source);
        File packed = dir.resolve("backup.tar.gz").toFile();
        assertTrue(packed.isFile());
        assertTrue(packed.length() < data.length);

        gzip.decompress(packed, outDir);
        assertArrayEquals(data, Files.readAllBytes(dir.resolve("restored/backup.tar")));

        // a disk that fills while the archive's end is written
        File full = Files.createSymbolicLink(dir.resolve("full.tar.gz"), Path.of("/dev/full")).toFile();
        File small = Files.write(dir.resolve("small.tar"), new byte[100]).toFile();
        assertThrows(FileException.class, () -> gzip.compress(small, full));
    }
}
