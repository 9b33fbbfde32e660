package com.elrorio.c.stream;

import java.io.IOException;
import java.io.InputStream;

/**
 * Deserializes an object from an input stream.
 */
public interface Deserializer<T> {
    /**
     * Deserialize an object from an input stream.
     * @param is input stream to read object from.
     * @return object read from stream.
     * @throws IOException on I/O failure.
     */
    T read(InputStream is) throws IOException;
}
