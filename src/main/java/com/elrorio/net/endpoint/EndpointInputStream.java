package com.elrorio.net.endpoint;

import java.io.IOException;
import java.io.InputStream;

public class EndpointInputStream extends InputStream {
    private final Endpoint endpoint;

    public EndpointInputStream(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public int read() throws IOException {
        return endpoint.readByte();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return endpoint.readBytes(b, off, len);
    }
}
