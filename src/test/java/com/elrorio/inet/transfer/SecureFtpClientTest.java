package com.elrorio.inet.transfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.elrorio.inet.ftp.FtpTestServer.content;
import static com.elrorio.inet.ftp.FtpTestServer.set;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.net.Socket;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509ExtendedKeyManager;

import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.ServerDataConnectionFactory;
import org.apache.ftpserver.ssl.ClientAuth;
import org.apache.ftpserver.ssl.SslConfiguration;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.FtpsTransfer;
import com.elrorio.inet.ftp.ClientEventListener;
import com.elrorio.inet.ftp.FileEntry;
import com.elrorio.inet.ftp.FtpTestServer;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.net.endpoint.TlsEndpointTest;

/**
 * The FTPS client against Apache FtpServer with TLS on 127.0.0.1. The client is made behind FtpClient's licence check
 * with what its constructor would have set; every call after that is the client's own.
 */
class SecureFtpClientTest {

    private static KeyPair serverKeys;
    private static X509Certificate serverCertificate;
    private static KeyPair clientKeys;
    private static X509Certificate clientCertificate;

    @TempDir
    File home;

    @TempDir
    File work;

    @TempDir
    File local;

    private FtpTestServer server;

    /** For each upload or download the server finished: whether its data channel was TLS. */
    private final List<Boolean> secureData = Collections.synchronizedList(new ArrayList<>());

    /** The server's TLS versions: Apache FtpServer's default unless a test sets them. */
    private String[] protocols = {"TLSv1.2"};

    /** The server's full TLS handshakes. */
    private final AtomicInteger fullHandshakes = new AtomicInteger();

    /** For each login: whether the control connection was TLS. */
    private final List<Boolean> secureLogins = Collections.synchronizedList(new ArrayList<>());

    @BeforeAll
    static void makeKeys() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        serverKeys = generator.generateKeyPair();
        serverCertificate = TlsEndpointTest.selfSigned(serverKeys);
        clientKeys = generator.generateKeyPair();
        // as the JDK reads it: the server's trust set finds a certificate by a hash code that BouncyCastle's object differs in
        clientCertificate = (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(TlsEndpointTest.selfSigned(clientKeys).getEncoded()));
    }

    @AfterEach
    void stop() {
        if (server != null) {
            server.stop();
        }
    }

    private void start(boolean tls, boolean implicit, final boolean needClientCertificate) throws Exception {
        SslConfiguration ssl = null;
        if (tls) {
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
            keys.init(keyStore(serverKeys, serverCertificate), "storepass".toCharArray());
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX");
            trust.init(trustStore(clientCertificate));
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(new KeyManager[] {counted((X509ExtendedKeyManager) keys.getKeyManagers()[0])},
                    trust.getTrustManagers(), null);
            ssl = new SslConfiguration() {
                public SSLSocketFactory getSocketFactory() {
                    return context.getSocketFactory();
                }

                public SSLContext getSSLContext() {
                    return context;
                }

                public SSLContext getSSLContext(String protocol) {
                    return context;
                }

                public String[] getEnabledCipherSuites() {
                    return null;
                }

                public String[] getEnabledProtocols() {
                    return protocols;
                }

                public ClientAuth getClientAuth() {
                    return needClientCertificate ? ClientAuth.NEED : ClientAuth.NONE;
                }
            };
        }
        server = new FtpTestServer(home, work, ssl, implicit, new DefaultFtplet() {
            public FtpletResult onLogin(FtpSession session, FtpRequest request) {
                secureLogins.add(session.isSecure());
                return null;
            }

            public FtpletResult onUploadEnd(FtpSession session, FtpRequest request) {
                return transferred(session);
            }

            public FtpletResult onDownloadEnd(FtpSession session, FtpRequest request) {
                return transferred(session);
            }

            private FtpletResult transferred(FtpSession session) {
                secureData.add(((ServerDataConnectionFactory) session.getDataConnection()).isSecure());
                return null;
            }
        });
    }

    private static KeyStore keyStore(KeyPair keys, X509Certificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("key", keys.getPrivate(), "storepass".toCharArray(), new Certificate[] {certificate});
        return store;
    }

    private static KeyStore trustStore(X509Certificate certificate) throws Exception {
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setCertificateEntry("peer", certificate);
        return store;
    }

    /** The server's keys, counting the full handshakes: a resumed session chooses no key. */
    private X509ExtendedKeyManager counted(final X509ExtendedKeyManager keys) {
        return new X509ExtendedKeyManager() {
            public String chooseServerAlias(String type, Principal[] issuers, Socket socket) {
                return counted(keys.chooseServerAlias(type, issuers, socket));
            }

            public String chooseEngineServerAlias(String type, Principal[] issuers, SSLEngine engine) {
                return counted(keys.chooseEngineServerAlias(type, issuers, engine));
            }

            private String counted(String alias) {
                if (alias != null) {
                    fullHandshakes.incrementAndGet();
                }
                return alias;
            }

            public String[] getServerAliases(String type, Principal[] issuers) {
                return keys.getServerAliases(type, issuers);
            }

            public String[] getClientAliases(String type, Principal[] issuers) {
                return keys.getClientAliases(type, issuers);
            }

            public String chooseClientAlias(String[] types, Principal[] issuers, Socket socket) {
                return keys.chooseClientAlias(types, issuers, socket);
            }

            public X509Certificate[] getCertificateChain(String alias) {
                return keys.getCertificateChain(alias);
            }

            public PrivateKey getPrivateKey(String alias) {
                return keys.getPrivateKey(alias);
            }
        };
    }

    /** The client, set for the server as the session sets it up. */
    private SecureFtpClient client() throws Exception {
        SecureFtpClient client = bareClient();
        client.setHost("127.0.0.1");
        client.setPort(server.port);
        client.setUserName(FtpTestServer.USER);
        client.setPassword(FtpTestServer.PASSWORD);
        client.changeLocalDirectory(local);
        return client;
    }

    /** The client as its constructor would leave it, made without running FtpClient's licence check. */
    private static SecureFtpClient bareClient() throws Exception {
        SecureFtpClient client = new ObjenesisStd().newInstance(SecureFtpClient.class);
        FtpConnection connection = new FtpConnection(client);
        set(SecureFtpClient.class, client, "connection", connection);
        set(SecureFtpClient.class, client, "ftp", FtpTestServer.facade(connection));
        client.setConnectionType(1);
        client.setPassiveMode(true);
        return client;
    }

    private List<String> names(SecureFtpClient client) throws ListingException {
        List<String> names = new ArrayList<>();
        for (Object entry : Collections.list(client.getDirListing())) {
            names.add(((FileEntry) entry).getName());
        }
        Collections.sort(names);
        return names;
    }

    @Test
    void explicitTlsSessionListsTransfersAndManagesFiles() throws Exception {
        start(true, false, false);
        SecureFtpClient client = client();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        client.login();
        assertEquals(List.of(true), secureLogins);

        byte[] data = content(100_000, 7);
        File source = new File(work, "data.bin");
        Files.write(source.toPath(), data);
        client.uploadAs(source, "up.bin");
        assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));

        client.makeRemoteDirectory("dir");
        assertEquals(List.of("dir", "up.bin"), names(client));

        File copy = client.download("up.bin");
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        assertEquals(new File(local, "up.bin"), copy);

        client.renameFile3("up.bin", "dir/moved.bin");
        assertTrue(new File(home, "dir/moved.bin").isFile());
        client.deleteFile2("dir/moved.bin");
        client.removeRemoteDirectory("dir");
        assertEquals(List.of(), names(client));
        assertEquals(List.of(true, true), secureData); // STOR, RETR
        client.close();
    }

    @Test
    void implicitTlsOnItsOwnPort() throws Exception {
        start(true, true, false);
        SecureFtpClient client = client();
        client.setConnectionType(SecureFtpClient.IMPLICIT_SSL);
        client.setTrustedKeyStore(trustStore(serverCertificate));
        client.login();
        client.uploadBytes(content(5000, 3), "implicit.bin");
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        client.downloadTo(back, "implicit.bin");
        assertArrayEquals(content(5000, 3), back.toByteArray());
        assertEquals("/", client.getCurrentDirectory()); // the server has seen the transfer end
        assertEquals(List.of(true), secureLogins);
        assertEquals(List.of(true, true), secureData);
        client.close();
    }

    @Test
    void clearDataChannelsKeepTheControlConnectionSecure() throws Exception {
        start(true, false, false);
        SecureFtpClient client = client();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        client.setPassiveMode(false); // PROT C
        client.login();
        client.uploadBytes(content(3000, 5), "clear.bin");
        assertEquals("/", client.getCurrentDirectory());
        assertArrayEquals(content(3000, 5), Files.readAllBytes(new File(home, "clear.bin").toPath()));
        assertEquals(List.of(true), secureLogins);
        assertEquals(List.of(false), secureData);
        client.close();
    }

    @Test
    void protectedDataChannelsInActiveMode() throws Exception {
        start(true, false, false);
        SecureFtpClient client = client();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        client.setEncodingEnabled(false); // PORT: the server connects, the client starts TLS on the connection
        client.login();
        client.uploadBytes(content(3000, 5), "active.bin");
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        client.downloadTo(back, "active.bin");
        assertArrayEquals(content(3000, 5), back.toByteArray());
        assertEquals("/", client.getCurrentDirectory()); // the server has seen the transfer end
        assertEquals(List.of(true, true), secureData);
        client.close();
    }

    @Test
    void protectedDataConnectionsResumeTheControlSessionEvenAfterAnEmptyUpload() throws Exception {
        protocols = new String[] {"TLSv1.3"}; // a session ticket resumes once: each data connection must read a new one
        start(true, false, false);
        SecureFtpClient client = client();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        client.login();
        client.uploadBytes(new byte[0], "empty.bin");
        client.uploadBytes(content(3000, 5), "full.bin");
        ByteArrayOutputStream back = new ByteArrayOutputStream();
        client.downloadTo(back, "full.bin");
        assertArrayEquals(content(3000, 5), back.toByteArray());
        assertEquals(0, Files.size(new File(home, "empty.bin").toPath()));
        assertEquals("/", client.getCurrentDirectory()); // the replies are in step
        assertEquals(List.of(true, true, true), secureData);
        assertEquals(1, fullHandshakes.get()); // the control connection's: every data connection resumed its session
        client.close();
    }

    @Test
    void refusesAServerCertificateItDoesNotTrust() throws Exception {
        start(true, false, false);
        SecureFtpClient client = client();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        client.setLog(new PrintStream(log, true));
        client.setDebugLogging(true);
        ListingException refused = assertThrows(ListingException.class, client::login);
        assertTrue(refused.getException() instanceof javax.net.ssl.SSLHandshakeException, String.valueOf(refused.getException()));
        assertFalse(log.toString().contains("USER"), log.toString());
        assertEquals(List.of(), secureLogins);
    }

    @Test
    void sendsItsClientCertificateFromTheKeyStore() throws Exception {
        start(true, false, true);
        SecureFtpClient client = client();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        assertThrows(ListingException.class, client::login);

        client.setKeyStore(keyStore(clientKeys, clientCertificate), "storepass");
        client.login();
        client.uploadBytes(content(100, 9), "signed.bin");
        assertEquals("/", client.getCurrentDirectory());
        assertEquals(List.of(true), secureLogins);
        assertEquals(List.of(true), secureData);
        client.close();
    }

    @Test
    void aServerWithoutTlsGetsNoPasswordUnlessPlainFtpIsChosen() throws Exception {
        start(false, false, false);
        SecureFtpClient client = client();
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        client.setLog(new PrintStream(log, true));
        client.setDebugLogging(true);
        assertThrows(ListingException.class, client::login);
        assertTrue(log.toString().contains("AUTH TLS") && log.toString().contains("AUTH SSL"), log.toString());
        assertFalse(log.toString().contains("USER"), log.toString());

        client.setSecureAuth(false);
        client.login();
        assertEquals(List.of(false), secureLogins);
        client.close();
    }

    @Test
    void aListenerThatRefusesStopsTheLoginAfterAuth() throws Exception {
        start(true, false, false);
        SecureFtpClient client = client();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        client.setEventHandler(() -> false);
        ListingException refused = assertThrows(ListingException.class, client::login);
        assertEquals("The secure connection was not allowed", refused.getMessage());
        assertEquals(List.of(), secureLogins);
    }

    @Test
    void ftpsTransferDrivesTheClientAsAFileTransferSession() throws Exception {
        start(true, false, false);
        FtpsTransfer transfer = new ObjenesisStd().newInstance(FtpsTransfer.class); // behind the licence check
        SecureFtpClient client = bareClient();
        client.setTrustedKeyStore(trustStore(serverCertificate));
        Constructor<?> adapterType = Class.forName("com.elrorio.filetransfer.TransferEventAdapter")
                .getDeclaredConstructor(FtpsTransfer.class);
        adapterType.setAccessible(true);
        ClientEventListener adapter = (ClientEventListener) adapterType.newInstance(transfer);
        set(FtpsTransfer.class, transfer, "client", client);
        set(FtpsTransfer.class, transfer, "listener", adapter);
        set(FtpsTransfer.class, transfer, "listeners", new Vector<>());
        client.addClientEventListener(adapter);

        FileTransferSession session = transfer;
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        session.addTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {FileTransferListener.class}, (proxy, method, args) -> events.add(method.getName())));
        session.setHost("127.0.0.1");
        session.setPort(server.port);
        session.setUserName(FtpTestServer.USER);
        session.setPassword(FtpTestServer.PASSWORD);
        session.changeLocalDirectory(local);
        session.login(); // connects and logs in

        byte[] data = content(40_000, 11);
        File source = new File(work, "session.bin");
        Files.write(source.toPath(), data);
        session.uploadAs(source, "session.bin");
        List<String> listed = new ArrayList<>();
        for (Object entry : Collections.list(session.listCurrentDirectory())) {
            com.elrorio.filetransfer.FileEntry row = (com.elrorio.filetransfer.FileEntry) entry;
            listed.add(row.getFilename() + " " + row.getFilesize());
        }
        assertEquals(List.of("session.bin 40000"), listed);
        assertArrayEquals(data, Files.readAllBytes(session.download("session.bin").toPath()));
        session.close();
        assertTrue(events.containsAll(List.of("connected", "upload", "download", "disconnected")), events.toString());
        assertEquals(List.of(true, true), secureData);
    }
}
