package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * A failure during key exchange.
 */
public class KeyExchangeException extends TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
