package com.elrorio.c.stream;

/**
 * A {@link Channel2} that can be wrapped around a {@link StreamSource}.
 *
 * @param <T> type of data transmitted over channel.
 */
public interface ChainableChannel<T> extends Channel2<T> {
    /**
     * Wrap stream source in channel.
     * @param ss stream source to wrap.
     * @return chained channel.
     */
    ChainableChannel<T> wrap(StreamSource ss);
}
