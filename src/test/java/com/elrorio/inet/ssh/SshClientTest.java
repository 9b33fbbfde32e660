package com.elrorio.inet.ssh;

import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.ssh.transport.InvalidHostKeyException;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.transport.keyformat.DSSKeyFormat;
import com.elrorio.inet.ssh.transport.keyformat.RSAKeyFormat;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshParameters;

import org.apache.sshd.common.config.keys.AuthorizedKeyEntry;
import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.PublicKeyEntryResolver;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PublicKey;
import java.util.Arrays;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs the SSH client against an in-JVM Apache MINA SSH server with the SFTP subsystem on 127.0.0.1.
 */
public class SshClientTest {

    public static final String USER = "tester";
    public static final String PASSWORD = "secret";

    @TempDir
    static Path root;
    static SshServer server;
    static KeyPair hostKey;

    static {
        // the project's BouncyCastle 1.50 is too old for MINA: keep MINA on the JDK's providers
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
    }

    @BeforeAll
    static void startServer() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        hostKey = generator.generateKeyPair();
        server = startServer(hostKey, root);
        // a small window and frequent re-keying, so that a transfer of a few MB runs through both
        CoreModuleProperties.WINDOW_SIZE.set(server, 64L * 1024);
        CoreModuleProperties.REKEY_BYTES_LIMIT.set(server, 512L * 1024);
    }

    /** An SSH server on 127.0.0.1 serving root by SFTP, for USER with PASSWORD or a key of authorized_keys. */
    public static SshServer startServer(KeyPair hostKey, Path root) throws Exception {
        List<PublicKey> userKeys = new ArrayList<>();
        for (AuthorizedKeyEntry entry : AuthorizedKeyEntry.readAuthorizedKeys(resource("authorized_keys")))
            userKeys.add(entry.resolvePublicKey(null, PublicKeyEntryResolver.FAILING));
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        CoreModuleProperties.TCP_NODELAY.set(server, true);
        server.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setPublickeyAuthenticator((user, key, session) -> USER.equals(user)
                && userKeys.stream().anyMatch(userKey -> KeyUtils.compareKeys(userKey, key)));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.start();
        return server;
    }

    @AfterAll
    static void stopServer() throws Exception {
        server.stop(true);
    }

    static Path resource(String name) throws Exception {
        return Paths.get(SshClientTest.class.getResource(name).toURI());
    }

    @Test
    void unknownSubsystemIsRefused() throws Exception {
        SshClient client = new SshClient(new SshParameters("127.0.0.1", server.getPort(), USER, PASSWORD));
        try {
            assertThrows(TransportException.class, () -> client.openSubsystem("no-such-subsystem"));
        } finally {
            client.close();
        }
    }

    @Test
    void wrongKeyPassphraseIsRefused() throws Exception {
        File pem = resource("id_rsa.pem").toFile();
        assertThrows(IllegalArgumentException.class,
                () -> new SshParameters("127.0.0.1", server.getPort(), USER, "wrong passphrase", pem));
    }

    @Test
    void hostKeyVerifierDecides() throws Exception {
        SshParameters parameters = new SshParameters("127.0.0.1", server.getPort(), USER, PASSWORD);
        parameters.setHostKeyVerifier(knowing(hostKey.getPublic()));
        new SshClient(parameters).close();

        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        parameters.setHostKeyVerifier(knowing(generator.generateKeyPair().getPublic()));
        assertThrows(InvalidHostKeyException.class, () -> new SshClient(parameters));
    }

    // a verifier that trusts one key only, as a known_hosts file would
    static HostKeyVerifier knowing(PublicKey knownKey) throws Exception {
        byte[] known = new RSAKeyFormat(RSAKeyFormat.SHA256).format(knownKey);
        return (host, key) -> {
            if (!Arrays.equals(known, key))
                throw new Exception("unknown host key");
        };
    }

    @Test
    void dssHostKeyAndDsaKeyFromPem() throws Exception {
        SshServer dssServer = startServer(new DSSKeyFormat().generateKeyPair(), root);
        dssServer.setSignatureFactories(Arrays.asList(BuiltinSignatures.dsa, BuiltinSignatures.rsaSHA256));
        try {
            File pem = resource("id_dsa.pem").toFile();
            SshClient client = new SshClient(new SshParameters("127.0.0.1", dssServer.getPort(), USER, pem));
            try {
                assertTrue(!client.openSubsystem("sftp").isClosed());
            } finally {
                client.close();
            }
        } finally {
            dssServer.stop(true);
        }
    }

    @Test
    @Timeout(60)
    void megabytesFlowBothWaysThroughWindowsAndReKeying() throws Exception {
        byte[] content = new byte[3 * 1024 * 1024 + 123];
        new Random(7).nextBytes(content);
        Sftp sftp = new Sftp(new SshParameters("127.0.0.1", server.getPort(), USER, PASSWORD));
        try {
            sftp.connect();
            sftp.upload(content, "big");
            assertArrayEquals(content, Files.readAllBytes(root.resolve("big")));
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            sftp.download(read, "big");
            assertArrayEquals(content, read.toByteArray());
        } finally {
            sftp.disconnect();
        }
    }
}
