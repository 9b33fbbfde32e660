/*
 * Reads an input stream on a background daemon thread, cutting it into fixed-size packets and
 * grouping up to chunkCount packets per buffer. Filled buffers go through a bounded queue to the
 * consumer, which calls nextChunk to turn each one into a numbered DataChunk of messages. An empty
 * buffer queued after the last real one marks the end of the stream, and a throwable caught on the
 * reader thread is stored and rethrown to the consumer. Call start once before nextChunk; stop
 * makes both the producer loop and the consumer wait end.
 */
package com.elrorio.inet.stream2;

import com.elrorio.collections.CircularBuffer;
import com.elrorio.util.Timeout;
import com.elrorio.util.ArrayUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class StreamReader implements Runnable {

    private static final Timeout queueTimeout;
    /**
     * Bounds how many filled buffers may wait unread, so the reader thread blocks instead of
     * buffering the whole stream in memory.
     */
    private static final int QUEUE_CAPACITY = 3;

    private final int id;
    private final InputStream input;

    private final BlockingQueue<CircularBuffer<byte[]>> chunks;

    private final int chunkCount;
    private final int chunkSize;

    /**
     * Incremented only by createChunk on the consumer thread, so chunks are numbered 0, 1, 2 in
     * delivery order.
     */
    private int sequence;

    private volatile boolean stopped;
    /**
     * Written by the reader thread and checked by nextChunk, so it must be volatile for the
     * consumer to see it.
     */
    private volatile Throwable failure;

    /**
     * Read and written only through nextChunk, so once set, later calls return null without
     * touching the queue.
     */
    private boolean endOfStream;

    public StreamReader(int id, InputStream input, int chunkCount, int chunkSize) {

        this.id = id;
        this.input = input;

        this.chunks = new ArrayBlockingQueue<CircularBuffer<byte[]>>(QUEUE_CAPACITY);

        this.chunkCount = chunkCount;
        this.chunkSize = chunkSize;
    }

    public void start() {

        Thread thread = new Thread(this, threadName);
        thread.setDaemon(true);
        thread.start();

    }

    public void run() {

        try {

            // A null buffer means the stream ended before any packet of a new group was read.
            while (!stopped) {

                CircularBuffer<byte[]> buffer = readChunk();
                if (buffer == null) {
                    break;
                }

                enqueue(buffer);
            }

            // Queued even when the loop ends by stop, so a consumer still waiting on the queue can
            // receive the end marker.
            enqueueEnd();

        } catch (Throwable error) {

            this.failure = error;
        }
    }

    public void stop() {
        stopped = true;
    }

    public DataChunk nextChunk() throws IOException {

        // Failures are reported before the end flag, so an error on the reader thread is never
        // hidden as a normal end.
        if (failure != null) {
            throw IoUtils.toIOException(failure);
        }

        if (endOfStream) {
            return null;
        }

        CircularBuffer<byte[]> buffer = null;

        // Polls in 100 ms steps instead of blocking without limit, so that stop and a reader
        // failure are noticed between polls; interrupts are swallowed and the poll is retried.
        while (!stopped) {

            if (buffer != null) {
                break;
            }

            try {

                buffer = chunks.poll(queueTimeout.amount, queueTimeout.unit);
                if (buffer == null && failure != null) {
                    throw IoUtils.toIOException(failure);
                }
                continue;

            } catch (InterruptedException e) {
            }
        }

        // Reached with no buffer only when stopped, which is treated as the end of the stream.
        if (buffer == null) {

            endOfStream = true;

            return null;
        }

        // The zero-capacity buffer from enqueueEnd is the end marker.
        if (buffer.isEmpty()) {

            endOfStream = true;

            return null;
        }

        return createChunk(buffer);
    }

    private CircularBuffer<byte[]> readChunk() throws IOException {

        CircularBuffer<byte[]> buffer = new CircularBuffer<byte[]>(chunkCount);

        // Example: chunkSize 1000, chunkCount 4 and 2500 bytes left gives packets of 1000, 1000
        // and 500 bytes, then readPacket returns null and the buffer holds three packets.
        for (int index = 0; index < chunkCount; ++index) {

            byte[] chunk = readPacket();
            if (chunk == null) {
                break;
            }

            buffer.add(chunk);
        }

        if (buffer.isEmpty()) {
            return null;
        }

        return buffer;
    }

    private void enqueue(CircularBuffer<byte[]> buffer) {

        // Retries the timed offer until the queue accepts the buffer; if stopped first, the buffer
        // is dropped.
        for (boolean offered = false; !stopped; ) {

            if (offered) {
                break;
            }

            try {

                offered = chunks.offer(buffer, queueTimeout.amount, queueTimeout.unit);

            } catch (InterruptedException e) {
            }
        }
    }

    private void enqueueEnd() {
        enqueue(new CircularBuffer<byte[]>(0));
    }

    private byte[] readPacket() throws IOException {

        byte[] buffer = new byte[chunkSize];

        int read = 0;
        int count = 0;
        int remaining = buffer.length;
        // Loops because read may return fewer bytes than asked; only -1 ends the loop early.
        while (remaining > 0) {

            read = input.read(buffer, count, remaining);
            if (read == -1) {
                break;
            }

            count += read;
            remaining -= read;
        }

        if (read != -1) {
            return buffer;
        }

        // End of stream: nothing left, or a shorter last packet.
        if (count <= 0) {
            return null;
        }

        if (remaining > 0) {
            // Trims the last packet to the bytes actually read, so a 500-byte tail is not padded
            // to chunkSize.
            buffer = ArrayUtils.copy(buffer, new byte[count]);
        }

        return buffer;
    }

    private DataChunk createChunk(CircularBuffer<byte[]> list) {

        QuadIntBytesMessage[] messages = createMessages(list);

        DataChunk chunk = new DataChunk(id, sequence, messages);
        ++sequence;

        return chunk;
    }

    private QuadIntBytesMessage[] createMessages(CircularBuffer<byte[]> list) {

        QuadIntBytesMessage[] array = new QuadIntBytesMessage[list.size()];

        int count = 0;
        for (byte[] part : list) {

            // Each message carries the reader id, the chunk sequence, its index, the total packet
            // count and its payload; sequence is incremented only after this in createChunk, so
            // messages and chunk share one number.
            array[count] = new QuadIntBytesMessage(id, sequence, count, array.length, part);
            ++count;
        }

        return array;
    }

    static {
        threadName = "";
        queueTimeout = Timeout.millis(100L);
    }

    private static final String threadName;

}
