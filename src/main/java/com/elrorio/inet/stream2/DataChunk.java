package com.elrorio.inet.stream2;

import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntMessage;

import java.util.ArrayDeque;
import java.util.Deque;

// A chunk on the sending side: the sending thread takes packets while the receiving thread hands in answers.
public class DataChunk {

    private static final long MIN_QUERY_INTERVAL = 5L;

    private final int id;
    private final int sequence;
    private final QuadIntBytesMessage[] packets;
    private final Deque<Integer> unsent = new ArrayDeque<Integer>();

    private int queryNumber;
    private int answeredQuery;
    private long nextPacketTime;
    private long nextQueryTime;

    public DataChunk(int id, int sequence, QuadIntBytesMessage[] packets) {
        this.id = id;
        this.sequence = sequence;
        this.packets = packets;
        for (int i = 0; i < packets.length; i++) {
            unsent.add(i);
        }
    }

    public int getSequence() {
        return sequence;
    }

    public long getSize() {
        long size = 0L;
        for (QuadIntBytesMessage packet : packets) {
            size += packet.data.length;
        }
        return size;
    }

    public synchronized void update(int query, int[] missing) {
        if (query <= answeredQuery) {
            return;
        }
        answeredQuery = query;
        for (int index : missing) {
            if (index >= 0 && index < packets.length && !unsent.contains(index)) {
                unsent.add(index);
            }
        }
        nextQueryTime = 0L;
    }

    public synchronized boolean isFullySent() {
        return unsent.isEmpty();
    }

    // delay in nanoseconds, rtt in milliseconds
    public synchronized Message2 nextPacket(long delay, long rtt) {
        if (!unsent.isEmpty()) {
            long now = System.nanoTime();
            if (now - nextPacketTime < 0L) {
                return null;
            }
            nextPacketTime = now + delay;
            return packets[unsent.poll()];
        }
        if (!Clock.isPast(nextQueryTime)) {
            return null;
        }
        nextQueryTime = Clock.deadlineAfter(Math.max(MIN_QUERY_INTERVAL, 2L * rtt));
        queryNumber++;
        return new QuadIntMessage(id, sequence, queryNumber, packets.length);
    }
}
