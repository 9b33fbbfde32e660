package com.elrorio.inet.headers;

public class RequestException2 extends Exception {

    public RequestException2(String message) {
        super(message);
    }

    public RequestException2(String message, Exception cause) {
        super(message, cause);
    }
}
