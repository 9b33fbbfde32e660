package com.elrorio.inet.ssh.auth;

import com.elrorio.inet.ssh.transport.TransportException;

/**
 * The server accepted none of the user's credentials.
 */
public class AuthenticationException extends TransportException {

    public AuthenticationException(String message) {
        super(message);
    }
}
