package com.elrorio.net.endpoint;

public interface Connection {

    long getConnectedAt();

    HostPort getLocalEndpoint();

    HostPort getRemoteEndpoint();
}
