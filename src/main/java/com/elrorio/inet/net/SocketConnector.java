package com.elrorio.inet.net;

import com.elrorio.inet.j.SocketFactory;

import java.io.IOException;
import java.net.Socket;

public class SocketConnector {

    private final String host;
    private final int port;
    private final int timeout;
    private String proxyHost;
    private int proxyPort;
    private String proxyUser;
    private String proxyPassword;
    private int receiveBufferSize;
    private int sendBufferSize;

    public SocketConnector(String host, int port, int timeout) {
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /** The domain of an NTLM proxy account is not used: the proxy is reached with plain credentials. */
    public SocketConnector(String host, int port, int timeout, String proxyHost, int proxyPort, String proxyUser,
                           String proxyPassword, String proxyDomain) {
        this(host, port, timeout);
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public Socket connect() throws IOException {
        Socket socket = proxyHost == null ? SocketFactory.createSocket(host, port, timeout)
                : SocketFactory.createProxySocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword, "HTTP");
        if (receiveBufferSize > 0) {
            socket.setReceiveBufferSize(receiveBufferSize);
        }
        if (sendBufferSize > 0) {
            socket.setSendBufferSize(sendBufferSize);
        }
        return socket;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }
}
