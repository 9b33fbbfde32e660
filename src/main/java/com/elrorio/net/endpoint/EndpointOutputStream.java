package com.elrorio.net.endpoint;

import java.io.IOException;
import java.io.OutputStream;

public class EndpointOutputStream extends OutputStream {
    private final Endpoint endpoint;

    public EndpointOutputStream(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    @Override
    public void write(int b) throws IOException {
        endpoint.writeByte((byte) b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        endpoint.writeBytes(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        endpoint.flush();
    }
}
