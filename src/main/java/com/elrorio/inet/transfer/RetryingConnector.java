/*
 * Opens the client side of a data connection and sends the command that goes with it over the
 * owner's control channel, in an order chosen by the connected flag. The first SocketConnector
 * targets the host argument, while the ip argument is kept as a fallback address. When the first
 * attempt fails, one retry goes to that fallback and the session records it as its dataHost.
 * Receive and send buffer sizes are taken from the owner before every attempt.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;
import com.elrorio.inet.net.SocketConnector;

import java.io.IOException;
import java.net.Socket;

class RetryingConnector implements DataConnection {

    private SocketConnector client;
    private final boolean secure;
    private String host;
    private FtpConnection session;
    private boolean connected;

    final FtpConnection owner;
    /**
     * strings[1] and strings[0] are joined with host names to build the connect-failure log line
     * and exception message.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        for (int i = 0; i < chars1.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 106;
                    break;
                case 1:
                    key = 120;
                    break;
                case 2:
                    key = 125;
                    break;
                case 3:
                    key = 87;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars1[i] = (char) (chars1[i] ^ key);
        }
        decoded[1] = new String(chars1).intern();
        strings = decoded;
    }

    /**
     * host is where the first connection goes and ip is kept only as the retry target; connected
     * decides whether the command goes out before or after the socket opens.
     */
    public RetryingConnector(FtpConnection session, FtpConnection session1, String host, String ip,
                             int port, int timeout, boolean secure, boolean connected) {
        this.owner = session;
        this.connected = false;
        this.session = session1;
        this.client = new SocketConnector(host, port, timeout);
        this.secure = secure;
        this.host = ip;
        this.connected = connected;
    }

    /**
     * Like the other constructor, but the first SocketConnector also gets the proxy host, port,
     * credentials and domain; the retry in openSocket builds its connector from host, port and
     * timeout alone.
     */
    public RetryingConnector(FtpConnection session, FtpConnection session1, String host, String ip,
                             int port, int timeout, boolean secure, boolean connected, String proxyHost, int proxyPort, String proxyUserId, String decryptedProxyPassword,
                             String proxyDomain) {

        this.owner = session;
        this.connected = false;

        this.session = session1;
        this.client = new SocketConnector(host, port, timeout, proxyHost,
                proxyPort, proxyUserId, decryptedProxyPassword, proxyDomain);
        this.secure = secure;
        this.host = ip;
        this.connected = connected;
    }

    /**
     * When not connected, msg is sent before the socket opens; when connected, it is sent after
     * the socket is opened, wrapped and configured. Any failure is wrapped in a ListingException.
     */
    public Socket connect(String msg) throws ListingException {

        boolean ms = SecureFtpClient.controlFlag;
        boolean sent = false;

        try {
            if (!ms) {
                if (!this.connected) {
                    this.owner.sendCommand(msg);
                    sent = true;
                }
            }
            Socket service = this.openSocket();

            if (!ms) {
                if (this.secure) {
                    // Wrapping happens before configureSocket, so the settings apply to the socket
                    // that is returned.
                    service = FtpConnection.secureSocket(owner, service, true);
                }

                FtpConnection.configureSocket(this.owner, service);

                if (this.connected) {
                    this.owner.sendCommand(msg);
                    sent = true;
                }
            } else if (this.secure) {
                this.owner.sendCommand(msg);
                sent = true;
            }

            return service;
        } catch (Exception e) {

            throw new ListingException(e.getMessage(), e);
        } finally {

            // a reply comes only to a command that went out
            if (sent) {
                // This also runs when a later step failed after the command went out, so the reply
                // is consumed either way.
                this.owner.readResponse();
            }
        }
    }

    /**
     * On IOException it fails at once if the failed host already is the fallback ip; otherwise it
     * retries once. Example: host A fails and ip is B, so the log names A and B, session.dataHost
     * becomes B, and a new connector to B with A's port and timeout is tried.
     */
    private Socket openSocket() throws ListingException {
        try {
            this.client.setReceiveBufferSize(FtpConnection.receiveBufferSizeOf(owner));
            this.client.setSendBufferSize(FtpConnection.sendBufferSizeOf(owner));

            return this.client.connect();
        } catch (IOException ioe) {
            boolean ks = SecureFtpClient.controlFlag;
            SocketConnector retryClient = this.client;
            if (!ks) {
                // The first address failed, so retry once with the fallback host.
                if (this.client.getHost().equals(this.host)) {
                    throw (new ListingException(strings[1] + this.client.getHost(), ioe));
                }
                FtpConnection.loggerOf(this.owner).info(strings[1] + this.client.getHost() + strings[0]
                        + this.host);
                // Set before the retry, so the session records the fallback even if that attempt
                // also fails.
                this.session.dataHost = this.host;
                try {
                    this.client = new SocketConnector(this.host, this.client.getPort(),
                            this.client.getTimeout());
                    this.client.setReceiveBufferSize(FtpConnection.receiveBufferSizeOf(owner));
                    this.client.setSendBufferSize(FtpConnection.sendBufferSizeOf(owner));
                    retryClient = this.client;
                } catch (Exception e) {

                    throw (new ListingException(e.getMessage(), ioe));
                }
            }

            try {
                return retryClient.connect();
            } catch (Exception e) {

                // The first IOException stays the cause, while the message comes from the retry's
                // failure.
                throw (new ListingException(e.getMessage(), ioe));
            }
        }
    }

    /**
     * connect hands its Socket to the caller and this object keeps no open resource of its own, so
     * there is nothing to close.
     */
    public void close() {
    }

    /**
     * Changes the order of send and open that the next connect uses.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    public boolean isConnected() {
        return connected;
    }
}
