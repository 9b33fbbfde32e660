package com.elrorio.inet.headers;

/**
 * Thrown when an HTTP request cannot be built, sent or answered.
 */
public class RequestException2 extends Exception {

    public RequestException2(String message) {
        super(message);
    }

    public RequestException2(String message, Exception cause) {
        super(message, cause);
    }
}
