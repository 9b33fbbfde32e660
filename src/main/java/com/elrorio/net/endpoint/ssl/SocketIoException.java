package com.elrorio.net.endpoint.ssl;

/**
 * Checked wrapper for an underlying failure.
 */
public class SocketIoException extends Exception {

    public SocketIoException(Throwable cause) {
        super(cause);
    }
}
