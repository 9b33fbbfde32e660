package com.elrorio.inet.stream.protocol;

import com.elrorio.net.endpoint.Endpoint;
import com.elrorio.net.endpoint.socket.ConnectedSocket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.net.ProxySettings;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class Connector {

    private final String host;
    private final int port;
    private final int timeout;

    public Connector(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    public Endpoint connect(ProxySettings proxy) throws IOException {
        Socket socket = new Socket(proxy.getProxy());
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
            return new ConnectedSocket(socket);
        } catch (IOException e) {
            IoUtils.closeQuietly(socket);
            throw e;
        }
    }
}
