package com.elrorio.inet.sftp;

import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.SftpModuleProperties;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Collections;

/**
 * An in-JVM SSH server on 127.0.0.1 (Apache MINA sshd) whose "sftp" subsystem serves one folder, for user
 * "tester" with password "secret". It offers SFTP versions 3 to 6, or only the version given.
 */
final class SftpTestServer implements AutoCloseable {

    static final String USER = "tester";
    static final String PASSWORD = "secret";

    static {
        // the project's BouncyCastle 1.50 lacks the curves sshd asks BouncyCastle for: use the JDK's providers
        System.setProperty("org.apache.sshd.security.provider.BC.enabled", "false");
    }

    private final SshServer server = SshServer.setUpDefaultServer();

    SftpTestServer(Path root, Integer onlyVersion) throws IOException {
        server.setHost("127.0.0.1");
        server.setPort(0);
        final SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm("RSA");
        server.setKeyPairProvider(keys);
        server.setPasswordAuthenticator((user, password, session) -> USER.equals(user) && PASSWORD.equals(password));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        if (onlyVersion != null) {
            SftpModuleProperties.SFTP_VERSION.set(server, onlyVersion);
        }
        server.start();
    }

    int getPort() {
        return server.getPort();
    }

    public void close() throws IOException {
        server.stop(true);
    }
}
