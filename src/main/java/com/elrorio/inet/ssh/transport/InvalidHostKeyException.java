package com.elrorio.inet.ssh.transport;

/**
 * The server's host key was refused by the host key verifier.
 */
public class InvalidHostKeyException extends TransportException {

    public InvalidHostKeyException(String message) {
        super(message);
    }
}
