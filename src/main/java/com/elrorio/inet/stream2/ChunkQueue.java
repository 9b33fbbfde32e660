package com.elrorio.inet.stream2;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

// The receiving thread removes acknowledged chunks while the sending thread walks them.
public class ChunkQueue implements Iterable<DataChunk> {

    private final int capacity;
    private final Map<Integer, DataChunk> chunks = new ConcurrentSkipListMap<Integer, DataChunk>();

    public ChunkQueue(int capacity) {
        this.capacity = capacity;
    }

    public void add(DataChunk chunk) {
        chunks.put(chunk.getSequence(), chunk);
    }

    public DataChunk get(int sequence) {
        return chunks.get(sequence);
    }

    public DataChunk remove(int sequence) {
        return chunks.remove(sequence);
    }

    public boolean isEmpty() {
        return chunks.isEmpty();
    }

    public boolean hasCapacity() {
        return chunks.size() < capacity;
    }

    public boolean isAwaitingAck() {
        for (DataChunk chunk : chunks.values()) {
            if (chunk.isFullySent()) {
                return true;
            }
        }
        return false;
    }

    public Iterator<DataChunk> iterator() {
        return chunks.values().iterator();
    }
}
