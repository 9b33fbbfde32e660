/*
 * Turns a value of type T into a StreamSource, or throws StreamException.
 */
package com.elrorio.c.stream;

public interface StreamOpener<T> {
    StreamSource open(T data) throws StreamException;

    void release();
}
