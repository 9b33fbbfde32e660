package com.elrorio.net.endpoint;

import java.io.InterruptedIOException;

public class EndpointInterruptedException extends EndpointException {

    public EndpointInterruptedException(InterruptedIOException cause) {
        super(cause);
    }
}
