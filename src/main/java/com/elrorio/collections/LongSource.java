package com.elrorio.collections;

/**
 * Interface representing sources of long integer source items.
 */
public interface LongSource {

    /**
     * Check if there are more items.
     *
     * @return true if there were more items, otherwise false
     */
    boolean hasMore();

    /**
     * Get the next item value.
     *
     * @return next item value
     * @throws IllegalStateException if there were no more items
     */
    long nextLong();

    /**
     * Close the source and any resources held by it.
     */
    void close();
}
