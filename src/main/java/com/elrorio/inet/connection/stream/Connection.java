package com.elrorio.inet.connection.stream;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte stream, such as an SSH session channel.
 */
public interface Connection {

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();

    boolean isClosed();
}
