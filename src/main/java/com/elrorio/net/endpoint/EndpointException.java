package com.elrorio.net.endpoint;

import java.io.IOException;

public class EndpointException extends IOException {

    public EndpointException(Throwable cause) {
        super(cause);
    }
}
