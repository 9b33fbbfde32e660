package com.elrorio.collections;

/**
 * Interface representing sources of integer source items.
 */
public interface IntSource {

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
    int nextInt();

    /**
     * Close the source and any resources held by it.
     */
    void close();
}
