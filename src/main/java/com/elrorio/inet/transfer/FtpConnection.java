package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.FtpClient2;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.inet.ftp.SocketTransferChannel;
import com.elrorio.net.endpoint.HostPort;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Logger2;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

// The FTPS session of a SecureFtpClient: FtpClient2 over channels that can turn to TLS.
public class FtpConnection extends FtpClient2 {

    /** The host of the data connections when the one the server names cannot be reached. */
    String dataHost;

    private final SecureFtpClient client;
    private final SecureChannel control;
    private final SecureChannel data;
    private SocketStrategy strategy = new BaseStrategy();
    private SSLContext context;
    private String[] cipherSuites;
    private Logger2 logger;
    private boolean sessionReuse;

    FtpConnection(SecureFtpClient client) {
        this(client, new SecureChannel(), new SecureChannel());
    }

    private FtpConnection(SecureFtpClient client, SecureChannel control, SecureChannel data) {
        super(control, data);
        this.client = client;
        this.control = control;
        this.data = data;
        control.owner = this;
        data.owner = this;
    }

    static FtpConnection create(SecureFtpClient session, HostPort address, SSLContext context, String[] cipherSuites,
                                Logger2 logger) throws ListingException {
        FtpConnection connection = session.getConnection();
        connection.setHost(address.getHost());
        connection.setTransferMode(address.getPort());
        connection.context = context;
        connection.cipherSuites = cipherSuites;
        connection.logger = logger;
        connection.control.implicit = false;
        connection.data.protect = false;
        return connection;
    }

    static FtpConnection createImplicit(SecureFtpClient session, HostPort address, SSLContext context,
                                        String[] cipherSuites, Logger2 logger) throws ListingException {
        FtpConnection connection = create(session, address, context, cipherSuites, logger);
        connection.control.implicit = true;
        connection.sessionReuse = session.getSessionReuse();
        return connection;
    }

    void setStrategy(SocketStrategy strategy) {
        this.strategy = strategy;
    }

    // The login's first part (AUTH, USER/PASS/ACCT, PBSZ, PROT); FtpClient2 goes on with SYST and TYPE I.
    @Override
    protected synchronized void checkServerType() throws ListingException {
        try {
            strategy.configure(this, username, password, account);
        } catch (ListingException e) {
            // AUTH TLS refused by the server: try AUTH SSL
            if (!(strategy instanceof SecureStrategy) || control.tls != null || !control.isConnected()) {
                throw e;
            }
            new FallbackStrategy().configure(this, username, password, account);
        }
    }

    Reply sendUser(String user) throws ListingException {
        return send("USER " + user);
    }

    Reply sendPassword(String password) throws ListingException {
        return send("PASS " + password);
    }

    Reply sendAccount(String account) throws ListingException {
        return send("ACCT " + account);
    }

    void requestAuth(String mechanism) throws ListingException {
        send("AUTH " + mechanism);
        control.startTls();
    }

    void prepareProtection() throws ListingException {
        send("PBSZ 0");
    }

    // isPassiveMode() is the client's data protection switch.
    void sendProtectionLevel(char level) throws ListingException {
        if (level == 'P' && !client.isPassiveMode()) {
            level = 'C';
        }
        send("PROT " + level);
        data.protect = level == 'P';
    }

    void setCommandTimeout(int seconds) {
        control.setSocketTimeout(seconds);
    }

    void setSessionReuse(boolean reuse) {
        sessionReuse = reuse;
    }

    TransferEventListener getListener() {
        return client.getEventHandler();
    }

    void sendCommand(String command) throws ListingException {
        sendRaw(command);
    }

    Reply readResponse() throws ListingException {
        readLines();
        return new Reply(getReplyCode(), getResponseText());
    }

    void dispatch(com.elrorio.inet.ftp.ClientEvent event) {
        dispatchEvent(event);
    }

    private Reply send(String command) throws ListingException {
        sendStatusCommand(command);
        return new Reply(getReplyCode(), getResponseText());
    }

    static FtpConnection settingsOf(FtpConnection connection) {
        return connection;
    }

    static Socket secureSocket(FtpConnection connection, Socket socket, boolean clientMode) throws IOException {
        String peer = connection.sessionReuse ? connection.host : socket.getInetAddress().getHostAddress();
        int port = connection.sessionReuse ? connection.transferMode : socket.getPort();
        SSLSocket secured = (SSLSocket) connection.context.getSocketFactory().createSocket(socket, peer, port, true);
        if (connection.cipherSuites != null) {
            secured.setEnabledCipherSuites(connection.cipherSuites);
        }
        secured.setUseClientMode(clientMode);
        return secured;
    }

    static void configureSocket(FtpConnection connection, Socket socket) throws IOException {
        socket.setSoTimeout(connection.getTimeout());
    }

    static int receiveBufferSizeOf(FtpConnection connection) {
        return connection.bufferSize;
    }

    static int sendBufferSizeOf(FtpConnection connection) {
        return connection.bufferSize;
    }

    static Logger2 loggerOf(FtpConnection connection) {
        return connection.logger;
    }

    static final class Reply {

        private final int code;
        private final String text;

        Reply(int code, String text) {
            this.code = code;
            this.text = text;
        }

        int getCode() {
            return code;
        }

        public String toString() {
            return text;
        }
    }

    // Turns to TLS: control after AUTH or when implicit, data under PROT P; control streams follow the socket.
    static final class SecureChannel extends SocketTransferChannel {

        FtpConnection owner;
        boolean implicit;
        boolean protect;
        private SSLSocket tls;
        private InputStream plainIn;
        private OutputStream plainOut;
        private boolean compressed;
        private boolean accepting;
        private boolean uploading;

        public synchronized void connect(String host, int port, int timeout, int limit, boolean keepAlive) throws ListingException {
            super.connect(host, port, timeout, limit, keepAlive);
            opened();
        }

        public synchronized void connectViaProxy(String host, int port, int timeout, boolean keepAlive, int limit,
                String proxyHost, int proxyPort, String proxyUser, String proxyPassword, String proxyType) throws ListingException {
            super.connectViaProxy(host, port, timeout, keepAlive, limit, proxyHost, proxyPort, proxyUser, proxyPassword, proxyType);
            opened();
        }

        // The server's connection, and TLS on it, come with the first stream.
        public synchronized void accept(int timeout, int limit) throws ListingException {
            super.accept(timeout, limit);
            tls = null;
            accepting = true;
        }

        private void opened() throws ListingException {
            accepting = false;
            uploading = false;
            tls = null;
            plainIn = null;
            plainOut = null;
            if (implicit || protect) {
                startTls();
            }
        }

        synchronized void startTls() throws ListingException {
            try {
                tls = (SSLSocket) secureSocket(owner, super.getSocket(), true);
                if (owner.control == this) {
                    tls.startHandshake();
                }
            } catch (IOException e) {
                close();
                throw new ListingException(e.getMessage(), e);
            }
        }

        /** A data socket names the control connection's port: the JDK finds the TLS session to resume by host and port. */
        protected Socket createSocket(Proxy proxy) {
            if (owner.control == this || !owner.sessionReuse) {
                return super.createSocket(proxy);
            }
            return new Socket(proxy) {
                public int getPort() {
                    return owner.transferMode;
                }
            };
        }

        protected ServerSocket createServerSocket(int port) throws IOException {
            return new ServerSocket(port) {
                public Socket accept() throws IOException {
                    Socket socket = createSocket(Proxy.NO_PROXY);
                    implAccept(socket);
                    return socket;
                }
            };
        }

        public synchronized Socket getSocket() {
            return tls != null ? tls : super.getSocket();
        }

        private void takeAccepted() throws ListingException {
            if (accepting) {
                super.getInputStream(); // takes the server's connection
                opened();
            }
        }

        public synchronized InputStream getInputStream() throws ListingException {
            if (owner.control != this) {
                takeAccepted();
                return tls == null ? super.getInputStream() : secureInput();
            }
            plainIn = super.getInputStream();
            return new InputStream() {
                public int read() throws IOException {
                    return input().read();
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    return input().read(b, off, len);
                }
            };
        }

        public synchronized OutputStream getOutputStream() throws ListingException {
            if (owner.control != this) {
                takeAccepted();
                return tls == null ? super.getOutputStream() : secureOutput();
            }
            plainOut = super.getOutputStream();
            return new OutputStream() {
                public void write(int b) throws IOException {
                    output().write(b);
                }

                public void write(byte[] b, int off, int len) throws IOException {
                    output().write(b, off, len);
                }

                public void flush() throws IOException {
                    output().flush();
                }
            };
        }

        private synchronized InputStream input() throws IOException {
            return tls != null ? tls.getInputStream() : plainIn;
        }

        private synchronized OutputStream output() throws IOException {
            return tls != null ? tls.getOutputStream() : plainOut;
        }

        private InputStream secureInput() throws ListingException {
            try {
                tls.startHandshake();
                InputStream in = tls.getInputStream();
                return compressed ? new InflaterInputStream(in) : in;
            } catch (IOException e) {
                throw new ListingException(e.getMessage(), e);
            }
        }

        private OutputStream secureOutput() throws ListingException {
            try {
                tls.startHandshake(); // an empty upload too: the server waits for it
                uploading = true;
                final OutputStream out = tls.getOutputStream();
                OutputStream upload = new FilterOutputStream(out) {
                    public void write(byte[] b, int off, int len) throws IOException {
                        out.write(b, off, len);
                    }

                    public void close() {
                        SecureChannel.this.close();
                    }
                };
                return compressed ? new DeflaterOutputStream(upload) : upload;
            } catch (IOException e) {
                throw new ListingException(e.getMessage(), e);
            }
        }

        /** Ends the upload and reads up to the server's close: TLS 1.3 sends the ticket for the next data connection. */
        private void finishUpload() {
            try {
                tls.shutdownOutput();
                InputStream in = tls.getInputStream();
                while (in.read() != -1) {
                }
            } catch (IOException e) {
                // the connection closes regardless
            }
        }

        public synchronized void setSecure(boolean compressed) {
            this.compressed = compressed;
            super.setSecure(compressed);
        }

        public synchronized void close() {
            if (uploading && tls != null) {
                finishUpload();
            }
            IoUtils.closeQuietly(tls);
            tls = null;
            super.close();
        }
    }
}
