package com.elrorio.net.endpoint;

import java.util.Iterator;

/**
 * One end of a connection that bytes are read from and written to, with attributes kept along with it.
 */
public interface Endpoint extends Connection {

    <T> T getAttribute(Object name);

    <T> void setAttribute(Object name, T value);

    <T> T removeAttribute(Object name);

    Iterator getAttributeKeys();

    boolean isClosed();

    void close();

    /** @return the byte read, or -1 at the end of the stream */
    int readByte() throws EndpointException;

    /** @return the number of bytes read, or -1 at the end of the stream */
    int readBytes(byte[] buffer, int offset, int length) throws EndpointException;

    void writeByte(byte b) throws EndpointException;

    void writeBytes(byte[] bytes, int offset, int length) throws EndpointException;

    void flush() throws EndpointException;
}
