package com.elrorio.inet.ssh.transport.kex;

import com.elrorio.inet.ssh.transport.TransportException;

public class KeyExchangeException extends TransportException {

    public KeyExchangeException(String message) {
        super(message);
    }

    public KeyExchangeException(Exception cause) {
        super(cause);
    }
}
