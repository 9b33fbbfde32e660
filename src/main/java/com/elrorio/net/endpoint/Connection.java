package com.elrorio.net.endpoint;

/**
 * A connection between two addresses, open since a point in time.
 */
public interface Connection {

    /** @return when the connection was made, in milliseconds since the epoch */
    long getConnectedAt();

    HostPort getLocalEndpoint();

    HostPort getRemoteEndpoint();
}
