package com.elrorio.net.endpoint;

public class EndpointWriteException extends EndpointException {

    public EndpointWriteException(Exception cause) {
        super(cause);
    }
}
