/*
 * Passes byte chunks from writers to a reader through a bounded blocking queue, waiting in timed
 * slices of TIMEOUT so that each wait rechecks the closed flag. A write queues one Chunk per call
 * and keeps retrying until it is queued or the pipe closes. A read takes chunks into current one
 * at a time and reads from current until it is empty. Closing does not discard queued chunks: the
 * reader drains them all before read returns -1.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Timeout;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BlockingPipe {
    private static final Timeout TIMEOUT = Timeout.millis(100L);
    private final BlockingQueue<Chunk> queue;
    /**
     * Volatile because close and the read or write loops may run on different threads.
     */
    private volatile boolean closed;
    /**
     * Only the reading side uses this chunk; it is replaced only when it is null or empty.
     */
    private Chunk current;

    public BlockingPipe(int size) {
        this.queue = new LinkedBlockingQueue<Chunk>(size);
    }

    public BlockingPipe() {
        this(Integer.MAX_VALUE);
    }

    public int read(byte[] buf, int offset, int length) throws IOException {
        fill();
        if (!hasData()) {
            // fill returns without data only when the pipe is closed and the queue is empty, so
            // this reports end of stream.
            if (closed) return -1;
        }
        return current.read(buf, offset, length);
    }

    public void write(byte[] buf, int offset, int length) throws IOException {
        boolean sent = false;
        // retry until the chunk is queued or the pipe is closed
        while (!closed && !sent) {
            try {
                sent = queue.offer(new Chunk(buf, offset, length), TIMEOUT.amount, TIMEOUT.unit);
            } catch (InterruptedException e) {
                continue;
            }
        }

        // The loop ended because the pipe closed before the chunk could be queued.
        if (!sent) {
            throw new IOException("Pipe closed");
        }
    }

    public void close() {
        closed = true;
    }

    private void fill() {
        while (!hasData()) {
            // Checking that the queue is empty lets chunks queued before close still be read.
            if (closed && queue.isEmpty()) return;
            try {
                current = queue.poll(TIMEOUT.amount, TIMEOUT.unit);
            } catch (InterruptedException e) {
                // keep waiting until data arrives or the pipe is closed
            }
        }
    }

    private boolean hasData() {
        return current != null && !current.isEmpty();
    }
}
