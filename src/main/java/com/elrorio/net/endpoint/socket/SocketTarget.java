package com.elrorio.net.endpoint.socket;

import com.elrorio.net.endpoint.Endpoint;

import java.io.IOException;
import java.net.Socket;

/**
 * Special form of {@link Endpoint} that supports manual addition of
 * pre-existing {@link Socket} instance.
 */
public interface SocketTarget extends Endpoint {

    Socket getSocket();


    void setSocket(Socket socket) throws IOException;

}
