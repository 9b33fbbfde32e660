package com.elrorio.inet.j;

import java.io.IOException;
import java.net.Socket;

interface ProxyConnector {

    // context is not used; timeout in milliseconds, 0 for none
    void connect(Object context, String host, int port, long timeout) throws IOException;

    Socket getSocket();
}
