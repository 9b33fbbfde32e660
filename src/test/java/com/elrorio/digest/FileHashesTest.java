package com.elrorio.digest;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.Random;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileHashesTest {
    @TempDir
    Path dir;

    @Test
    void md5AndSha1OfFilesMatchMessageDigest() throws Exception {
        Hash md5 = new Md5Digest();
        Hash sha1 = new Sha1Digest();
        Random random = new Random(42);
        // empty, one byte, around the 56-byte length field, exactly one block, multi-block, past the 8092-byte read buffer
        for (int size : new int[] {0, 1, 55, 56, 63, 64, 65, 120, 128, 8093, 100000}) {
            byte[] data = new byte[size];
            random.nextBytes(data);
            File file = Files.write(dir.resolve("data" + size), data).toFile();

            byte[] expectedMd5 = MessageDigest.getInstance("MD5").digest(data);
            byte[] expectedSha1 = MessageDigest.getInstance("SHA-1").digest(data);
            assertArrayEquals(expectedMd5, FileHashes.hashFile(file, md5), "MD5 of " + size + " bytes");
            assertArrayEquals(expectedSha1, FileHashes.hashFile(file, sha1), "SHA-1 of " + size + " bytes");
            assertEquals(HexFormat.of().formatHex(expectedMd5), FileHashes.hashFileHex(file, md5), "MD5 hex of " + size + " bytes");
        }
    }
}
