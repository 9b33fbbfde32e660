package com.elrorio.c.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileStreamsTest {

    @TempDir
    Path dir;

    @Test
    void resumedWriteKeepsTheHeadAndReadStartsAtTheOffset() throws Exception {
        File file = dir.resolve("partial.bin").toFile();
        Files.write(file.toPath(), "0123456789-stale-tail".getBytes(StandardCharsets.US_ASCII));

        PresizedFileOutputStream out = new PresizedFileOutputStream(file, 10);
        out.write('A');
        out.write("BCDEF".getBytes(StandardCharsets.US_ASCII), 1, 3);
        out.close();
        assertEquals("0123456789ACDE", new String(Files.readAllBytes(file.toPath()), StandardCharsets.US_ASCII));

        FileInput in = new FileInput(file, 4);
        assertEquals(10, in.available());
        assertEquals('4', in.read());
        assertEquals(3, in.skip(3));
        byte[] rest = new byte[10];
        int n = in.read(rest, 0, rest.length);
        in.close();
        assertEquals(6, n);
        assertArrayEquals("89ACDE".getBytes(StandardCharsets.US_ASCII), java.util.Arrays.copyOf(rest, n));
    }
}
