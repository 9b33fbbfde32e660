package com.elrorio.c.stream;

import java.io.IOException;

/**
 * A channel for sending and receiving entire objects.
 */
public interface Channel2<T> {
    /**
     * Test if objects can be sent on this channel.
     * @return <code>true</code> if objects can be sent, <code>false</code> otherwise.
     */
    boolean isWritable();

    /**
     * Test if objects can be read from this channel.
     * @return <code>true</code> if objects can be read, <code>false</code> otherwise.
     */
    boolean isReadable();

    /**
     * Send an object.
     * @param o object to send.
     * @throws IOException on I/O failure.
     */
    void write(T o) throws IOException;

    /**
     * Read an object.
     * @return object read
     * @throws IOException on I/O failure.
     */
    T read() throws IOException;
}
