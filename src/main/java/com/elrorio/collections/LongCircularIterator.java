package com.elrorio.collections;

class LongCircularIterator implements LongSource {
    private final long[] values;
    private final int start;
    private int count;
    private int done;

    LongCircularIterator(long[] values, int writeIndex, boolean full) {
        this.values = values;
        this.start = full ? writeIndex : 0;
        this.count = full ? values.length : writeIndex;
    }

    public boolean hasMore() {
        return done < count;
    }

    public long nextLong() {
        if (!hasMore()) throw new IllegalStateException();
        return values[(start + done++) % values.length];
    }

    public void close() {
        count = done;
    }
}
