package com.elrorio.net.endpoint;

import java.io.IOException;

/**
 * Thrown when reading from or writing to an {@link Endpoint} fails; the cause is the original error.
 */
public class EndpointException extends IOException {

    public EndpointException(Throwable cause) {
        super(cause);
    }
}
