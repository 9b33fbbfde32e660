package com.elrorio.inet.ssh.transport.keyformat;

import com.elrorio.inet.ssh.transport.TransportException;

public class KeyFormatException extends TransportException {

    public KeyFormatException(String message) {
        super(message);
    }

    public KeyFormatException(Exception cause) {
        super(cause);
    }
}
