package com.elrorio.net.endpoint;

import com.elrorio.net.endpoint.socket.ConnectedSocket;
import com.elrorio.net.endpoint.ssl.CipherSuites;
import com.elrorio.net.endpoint.ssl.SslContexts;
import com.elrorio.net.endpoint.ssl.SslSettings;
import com.elrorio.net.endpoint.ssl.SslStreamWrapper;
import com.elrorio.net.security.KeyStores;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.x509.X509V3CertificateGenerator;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Date;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLServerSocket;
import javax.security.auth.x500.X500Principal;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

/** A TLS connection through net.endpoint to a local TLS echo server with a self-signed certificate. */
public class TlsEndpointTest {
    private static SSLServerSocket server;
    private static X509Certificate certificate;

    @BeforeAll
    static void startServer() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        certificate = selfSigned(keys);
        SSLContext context = SslContexts.createContextFromKey("TLS", keys.getPrivate(),
                new Certificate[]{certificate}, null, SslSettings.defaults(), true);
        server = (SSLServerSocket) context.getServerSocketFactory().createServerSocket(0, 5,
                InetAddress.getByName("127.0.0.1"));
        Thread echo = new Thread(() -> {
            while (true) {
                try (Socket client = server.accept()) {
                    InputStream in = client.getInputStream();
                    OutputStream out = client.getOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (Exception e) {
                    if (server.isClosed()) {
                        return;
                    }
                }
            }
        });
        echo.setDaemon(true);
        echo.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.close();
    }

    @Test
    void exchangesBytesOverTls() throws Exception {
        KeyStore trusted = KeyStores.create("JKS", null, null);
        trusted.setCertificateEntry("server", certificate);
        Endpoint tls = connect(SslContexts.createContext("TLS", trusted, null, SslSettings.defaults(), false));
        try {
            byte[] sent = "hello over TLS".getBytes(StandardCharsets.US_ASCII);
            tls.writeBytes(sent, 0, sent.length);
            tls.flush();
            byte[] received = new byte[sent.length];
            int total = 0;
            while (total < received.length) {
                int n = tls.readBytes(received, total, received.length - total);
                if (n == -1) {
                    break;
                }
                total += n;
            }
            assertArrayEquals(sent, received);
            assertEquals(server.getLocalPort(), tls.getRemoteEndpoint().getPort());
        } finally {
            tls.close();
        }
    }

    @Test
    void rejectsServerCertificateOutsideTrustStore() throws Exception {
        KeyStore empty = KeyStores.create("JKS", null, null);
        Endpoint tls = connect(SslContexts.createContext("TLS", empty, null, SslSettings.defaults(), false));
        try {
            assertThrows(EndpointException.class, () -> {
                tls.writeBytes(new byte[]{1}, 0, 1);
                tls.readByte();
            });
        } finally {
            tls.close();
        }
    }

    @Test
    void aPeerThatHangsUpInsideARecordEndsTheReadWithAnError() throws Exception {
        ServerSocket cut = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        Thread peer = new Thread(() -> {
            try (Socket client = cut.accept()) {
                client.getInputStream().read(new byte[4096]);
                client.getOutputStream().write(new byte[]{22, 3, 3, 0, 80, 2, 0}); // 7 bytes of an 85-byte record
            } catch (Exception e) {
                // the test sees the hang-up
            }
        });
        peer.setDaemon(true);
        peer.start();
        KeyStore empty = KeyStores.create("JKS", null, null);
        SSLEngine engine = SslContexts.createContext("TLS", empty, null, SslSettings.defaults(), false)
                .createSSLEngine("127.0.0.1", cut.getLocalPort());
        new CipherSuites().applyTo(engine);
        Endpoint tls = new SslStreamWrapper(new ConnectedSocket(new Socket("127.0.0.1", cut.getLocalPort())), engine);
        try {
            assertTimeoutPreemptively(Duration.ofSeconds(10), () -> assertThrows(EndpointException.class, () -> {
                tls.writeBytes(new byte[]{1}, 0, 1);
                tls.readByte();
            }));
        } finally {
            tls.close();
            cut.close();
        }
    }

    private static Endpoint connect(SSLContext context) throws Exception {
        SSLEngine engine = context.createSSLEngine("127.0.0.1", server.getLocalPort());
        new CipherSuites().applyTo(engine);
        return new SslStreamWrapper(new ConnectedSocket(new Socket("127.0.0.1", server.getLocalPort())), engine);
    }

    /** A self-signed certificate for 127.0.0.1, valid for an hour (BouncyCastle must be a provider). */
    public static X509Certificate selfSigned(KeyPair keys) throws Exception {
        X509V3CertificateGenerator generator = new X509V3CertificateGenerator();
        X500Principal name = new X500Principal("CN=127.0.0.1");
        generator.setSerialNumber(BigInteger.ONE);
        generator.setIssuerDN(name);
        generator.setSubjectDN(name);
        generator.setNotBefore(new Date(System.currentTimeMillis() - 60000L));
        generator.setNotAfter(new Date(System.currentTimeMillis() + 3600000L));
        generator.setPublicKey(keys.getPublic());
        generator.setSignatureAlgorithm("SHA256WithRSAEncryption");
        return generator.generate(keys.getPrivate(), "BC");
    }
}
