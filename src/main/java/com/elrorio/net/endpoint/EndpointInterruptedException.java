package com.elrorio.net.endpoint;

import java.io.InterruptedIOException;

/**
 * Thrown when a read from an {@link Endpoint} timed out or was interrupted.
 */
public class EndpointInterruptedException extends EndpointException {

    public EndpointInterruptedException(InterruptedIOException cause) {
        super(cause);
    }
}
