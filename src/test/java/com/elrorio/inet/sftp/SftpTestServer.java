package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.SshClientTest;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.session.ServerSession;
import org.apache.sshd.sftp.SftpModuleProperties;
import org.apache.sshd.sftp.server.Handle;
import org.apache.sshd.sftp.server.SftpEventListener;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import java.io.IOException;
import java.nio.file.AccessDeniedException;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;

/**
 * The in-JVM SSH server of SshClientTest on 127.0.0.1, whose "sftp" subsystem serves one folder. It offers SFTP
 * versions 3 to 6, or only the version given. A file named UNREADABLE can be listed and stat'ed, but opening it is
 * refused with "Permission denied", whoever runs the test.
 */
final class SftpTestServer implements AutoCloseable {

    static final String USER = SshClientTest.USER;
    static final String PASSWORD = SshClientTest.PASSWORD;
    static final String UNREADABLE = "unreadable";

    private static KeyPair hostKey;

    private final SshServer server;

    SftpTestServer(Path root, Integer onlyVersion) throws Exception {
        server = SshClientTest.startServer(hostKey(), root);
        if (onlyVersion != null) {
            SftpModuleProperties.SFTP_VERSION.set(server, onlyVersion);
        }
        ((SftpSubsystemFactory) server.getSubsystemFactories().get(0)).addSftpEventListener(new SftpEventListener() {
            public void opening(ServerSession session, String remoteHandle, Handle localHandle) throws IOException {
                if (localHandle.getFile().endsWith(UNREADABLE)) {
                    throw new AccessDeniedException(localHandle.getFile().toString());
                }
            }
        });
    }

    private static synchronized KeyPair hostKey() throws Exception {
        if (hostKey == null) {
            final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            hostKey = generator.generateKeyPair();
        }
        return hostKey;
    }

    int getPort() {
        return server.getPort();
    }

    public void close() throws IOException {
        server.stop(true);
    }
}
