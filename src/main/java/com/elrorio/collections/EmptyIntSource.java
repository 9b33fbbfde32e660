package com.elrorio.collections;

/**
 * Empty (no data) implementation of {@link IntSource}.
 */
public class EmptyIntSource implements IntSource {

    public boolean hasMore() {
        return false;
    }

    public int nextInt() {
        throw new IllegalStateException();
    }

    public void close() {
    }
}
