package com.elrorio.inet.cookie;

// Thrown when a MIME entity or one of its header fields cannot be built, parsed or encoded.
public class CookieException extends Exception {

    public CookieException(String message) {
        super(message);
    }

    public CookieException(String message, Exception cause) {
        super(message, cause);
    }
}
