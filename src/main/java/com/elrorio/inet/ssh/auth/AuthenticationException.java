package com.elrorio.inet.ssh.auth;

import com.elrorio.inet.ssh.transport.TransportException;

public class AuthenticationException extends TransportException {

    public AuthenticationException(String message) {
        super(message);
    }
}
