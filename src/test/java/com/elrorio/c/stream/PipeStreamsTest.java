package com.elrorio.c.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class PipeStreamsTest {

    private final ExecutorService writerThread = Executors.newSingleThreadExecutor();

    @AfterEach
    void stopWriter() {
        writerThread.shutdownNow();
    }

    @Test
    void bytesWrittenAndClosedOnOneThreadAreAllReadOnAnotherThenReadingEnds() throws Exception {
        byte[] data = new byte[50_000];
        new Random(7).nextBytes(data);
        BlockingPipe pipe = new BlockingPipe();
        SinkOutputStream out = new SinkOutputStream(pipe);
        ChannelInputStream in = new ChannelInputStream(pipe);

        Future<?> writer = writerThread.submit(() -> {
            out.write(data[0]);
            for (int off = 1; off < data.length; off += 997) {
                out.write(data, off, Math.min(997, data.length - off));
            }
            out.close();
            return null;
        });
        writer.get(10, TimeUnit.SECONDS); // what was written before the close is still read

        byte[] received = new byte[data.length];
        received[0] = (byte) in.read();
        int count = 1;
        while (count < received.length) {
            count += in.read(received, count, Math.min(4096, received.length - count));
        }
        assertArrayEquals(data, received);

        assertEquals(-1, in.read());
    }

    @Test
    void closingTheReadingEndReleasesABlockedWriter() throws Exception {
        BlockingPipe pipe = new BlockingPipe(1);
        SinkOutputStream out = new SinkOutputStream(pipe);
        ChannelInputStream in = new ChannelInputStream(pipe);

        Future<?> writer = writerThread.submit(() -> {
            out.write(new byte[] {1, 2, 3});
            out.write(new byte[] {4, 5, 6}); // the pipe holds one chunk: this waits
            return null;
        });
        Thread.sleep(300);
        assertFalse(writer.isDone());

        in.close();
        Exception e = assertThrows(Exception.class, () -> writer.get(10, TimeUnit.SECONDS));
        assertTrue(e.getCause() instanceof IOException);
    }
}
