/*
 * Opens a listening socket, optionally TLS, sends the command that makes the server connect to it,
 * and accepts that connection. The accept timeout comes from the owner's settings; the accepted
 * socket goes to the caller, and close shuts only the listener.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;
import com.elrorio.inet.net.ServerSockets;

import java.net.ServerSocket;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

class ServerSocketAcceptor implements DataConnection {

    private final ServerSocket serverSocket;
    final FtpConnection owner;

    public ServerSocketAcceptor(FtpConnection session, int port,
                                int connectionTimeout, boolean useSsl, SSLContext sslContext)
            throws ListingException {
        this.owner = session;
        try {
            if (useSsl) {
                // Sockets accepted by this listener are set to act as the client side of the TLS
                // handshake even though they were accepted.
                this.serverSocket = ServerSockets.create(sslContext.getServerSocketFactory(),
                        port, connectionTimeout);

                ((SSLServerSocket) serverSocket).setUseClientMode(true);
            } else {
                serverSocket = ServerSockets.create(port, connectionTimeout);
            }
            // Bounds how long accept waits for the server to connect.
            applyTimeout();
        } catch (Exception e) {

            throw new ListingException(e.getMessage(), e);
        }
    }

    private void applyTimeout() throws ListingException {
        try {
            this.serverSocket.setSoTimeout(FtpConnection.settingsOf(owner).getTimeout());
        } catch (Exception e) {

            throw new ListingException(e.getMessage(), e);
        }
    }

    /**
     * The command goes out before accept so the server knows to connect; the reply is read in
     * finally, so it is consumed even when accept or the handshake fails.
     */
    public Socket connect(String msg) throws ListingException {

        owner.sendCommand(msg);
        try {
            Socket client = serverSocket.accept();
            if (SecureFtpClient.controlFlag) {
                return client;
            }
            if (client instanceof SSLSocket) {
                ((SSLSocket) client).startHandshake();
            }
            return client;
        } catch (Exception e) {
            throw new ListingException(e.getMessage(), e);
        } finally {
            owner.readResponse();
        }
    }

    public int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    /**
     * Errors while closing are ignored.
     */
    public void close() {
        try {
            serverSocket.close();
        } catch (Exception e) {
        }
    }
}
