package com.elrorio.inet.net;

import java.io.IOException;
import java.net.ServerSocket;

import javax.net.ServerSocketFactory;

public class ServerSockets {

    public static ServerSocket create(ServerSocketFactory factory, int port, int timeout) throws IOException {
        ServerSocket socket = factory.createServerSocket(port);
        socket.setSoTimeout(timeout);
        return socket;
    }

    public static ServerSocket create(int port, int timeout) throws IOException {
        return create(ServerSocketFactory.getDefault(), port, timeout);
    }
}
