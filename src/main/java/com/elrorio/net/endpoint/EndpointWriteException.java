package com.elrorio.net.endpoint;

/**
 * Thrown when writing to or flushing an {@link Endpoint} fails.
 */
public class EndpointWriteException extends EndpointException {

    public EndpointWriteException(Exception cause) {
        super(cause);
    }
}
