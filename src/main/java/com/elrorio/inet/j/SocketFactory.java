package com.elrorio.inet.j;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

// The caller waits at most the timeout (0: without a limit) for the ProxySocketThread to connect.
public class SocketFactory {

    public static Socket createSocket(String host, int port, int timeout) throws IOException {
        return connect(new ProxySocketThread(InetAddress.getByName(host), port, timeout), timeout);
    }

    // proxyType: "SOCKS" or "HTTP"
    public static Socket createProxySocket(String host, int port, int timeout, String proxyHost, int proxyPort,
                                           String proxyUser, String proxyPassword, String proxyType) throws IOException {
        return connect(new ProxySocketThread(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                proxyType), timeout);
    }

    private static Socket connect(ProxySocketThread thread, int timeout) throws IOException {
        ConnectionListener listener = new ConnectionListener();
        ProxySocketThread.attachListener(thread, listener);
        thread.setDaemon(true);
        thread.start();
        listener.awaitSet(timeout);
        if (thread.hasException()) {
            throw thread.getException();
        }
        if (!thread.isConnected()) {
            thread.setConnecting(false);
            throw new SocketTimeoutException("Connection timed out");
        }
        return thread.getSocket();
    }
}
