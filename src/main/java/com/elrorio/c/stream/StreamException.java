/*
 * A checked exception for stream failures; all four constructors pass their message and cause
 * straight to Exception.
 */
package com.elrorio.c.stream;

public class StreamException extends Exception {

    public StreamException() {
        super();
    }

    public StreamException(String message) {
        super(message);
    }

    public StreamException(String message, Throwable cause) {
        super(message, cause);
    }

    public StreamException(Throwable cause) {
        super(cause);
    }
}
