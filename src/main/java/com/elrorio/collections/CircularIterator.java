package com.elrorio.collections;

import java.util.Iterator;
import java.util.NoSuchElementException;

class CircularIterator<T> implements Iterator<T> {
    private final T[] elements;
    private final int start;
    private final int count;
    private int done;

    CircularIterator(T[] elements, int writeIndex, boolean full) {
        this.elements = elements;
        this.start = full ? writeIndex : 0;
        this.count = full ? elements.length : writeIndex;
    }

    public boolean hasNext() {
        return done < count;
    }

    public T next() {
        if (!hasNext()) throw new NoSuchElementException();
        return elements[(start + done++) % elements.length];
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }
}
