package com.elrorio.c.stream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * An endpoint providing byte streams for reading and writing.
 */
public interface StreamSource {
    /**
     * Test if stream can be written to.
     * @return <code>true</code> if stream can be written to, <code>false</code> otherwise.
     */
    boolean isWritable();

    /**
     * Test if stream can be read from.
     * @return <code>true</code> if stream can be read from, <code>false</code> otherwise.
     */
    boolean isReadable();

    /**
     * Open an input stream.
     * @return input stream.
     * @throws IOException on I/O failure.
     */
    InputStream openInputStream() throws IOException;

    /**
     * Open an output stream.
     * @return output stream.
     * @throws IOException on I/O failure.
     */
    OutputStream openOutputStream() throws IOException;
}
