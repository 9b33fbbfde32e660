package com.elrorio.inet.connection.stream;

import java.io.InputStream;
import java.io.OutputStream;

public interface Connection {

    InputStream getInputStream();

    OutputStream getOutputStream();

    void close();

    boolean isClosed();
}
