package com.elrorio.net.endpoint;

import java.util.Iterator;

public interface Endpoint extends Connection {

    <T> T getAttribute(Object name);

    <T> void setAttribute(Object name, T value);

    <T> T removeAttribute(Object name);

    Iterator getAttributeKeys();

    boolean isClosed();

    void close();

    // -1 at the end of the stream, as InputStream answers
    int readByte() throws EndpointException;

    int readBytes(byte[] buffer, int offset, int length) throws EndpointException;

    void writeByte(byte b) throws EndpointException;

    void writeBytes(byte[] bytes, int offset, int length) throws EndpointException;

    void flush() throws EndpointException;
}
