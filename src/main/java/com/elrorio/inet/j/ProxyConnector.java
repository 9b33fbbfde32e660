package com.elrorio.inet.j;

import java.io.IOException;
import java.net.Socket;

/**
 * Opens a connection to a host through a proxy.
 */
interface ProxyConnector {

    /**
     * @param context not used by the connectors
     * @param timeout connect timeout in milliseconds, 0 for none
     */
    void connect(Object context, String host, int port, long timeout) throws IOException;

    Socket getSocket();
}
