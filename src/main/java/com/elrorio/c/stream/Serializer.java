package com.elrorio.c.stream;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Serializes an object to an output stream.
 */
public interface Serializer<T> {
    /**
     * Write an object to an output stream.
     * @param o object to write.
     * @param os output stream to write object to.
     * @throws IOException on I/O failure.
     */
    void write(T o, OutputStream os) throws IOException;
}
