package com.elrorio.inet.ssh.transport;

import java.io.IOException;

public class TransportException extends IOException {

    public TransportException(String message) {
        super(message);
    }

    public TransportException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
