package com.elrorio.c.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class CompressionStreamsTest {

    @Test
    void deflatedOnReadInflatesOnWriteWithCountsOnBothSides() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("line ").append(i % 17).append(" of a compressible file\n");
        }
        byte[] data = text.toString().getBytes(StandardCharsets.US_ASCII);

        CountingInputStream compressed = new CountingInputStream(
                new CompressingInputStream(new ByteArrayInputStream(data)));
        ByteArrayOutputStream sink = new ByteArrayOutputStream();
        CountingOutputStream inflating = new CountingOutputStream(new InflatingOutputStream(sink));

        inflating.write(compressed.read()); // the single-byte paths
        byte[] buffer = new byte[333];
        int n;
        while ((n = compressed.read(buffer, 0, buffer.length)) != -1) {
            inflating.write(buffer, 0, n);
        }
        compressed.close();
        inflating.close();

        assertArrayEquals(data, sink.toByteArray());
        assertEquals(compressed.getCount(), inflating.getCount());
        assertTrue(compressed.getCount() < data.length / 10);
    }
}
