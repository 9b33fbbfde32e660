package com.elrorio.collections;

class IntCircularIterator implements IntSource {
    private final int[] values;
    private final int start;
    private int count;
    private int done;

    IntCircularIterator(int[] values, int writeIndex, boolean full) {
        this.values = values;
        this.start = full ? writeIndex : 0;
        this.count = full ? values.length : writeIndex;
    }

    public boolean hasMore() {
        return done < count;
    }

    public int nextInt() {
        if (!hasMore()) throw new IllegalStateException();
        return values[(start + done++) % values.length];
    }

    public void close() {
        count = done;
    }
}
