package com.elrorio.ftpapplet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.security.KeyPairGenerator;

import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.inet.ssh.SshClientTest;

/** The session TransferFactory makes for a site, set up and logged in as the window does. */
class TransferFactoryTest {
    @TempDir
    Path root;

    @Test
    void anSftpSiteWithAKeyLogsInWithTheKey() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        SshServer server = SshClientTest.startServer(generator.generateKeyPair(), root);
        try {
            SiteProfileNode site = new SiteProfileNode("Server");
            site.setProtocol("SFTP");
            site.setHost("127.0.0.1");
            site.setPort(server.getPort());
            site.setUser(SshClientTest.USER);
            site.setKeyEnabled(true);
            site.setKeyPath(new File(SshClientTest.class.getResource("id_rsa.pem").toURI()).getPath());
            site.setKeyPassword("keypass");
            FileTransferSession session = TransferFactory.createTransfer(site);
            session.setHost(site.getHost());
            session.setUserName(site.getUser());
            session.setPassword(site.getPassword()); // none
            session.setPort(site.getPort());
            session.login();
            assertTrue(session.isSessionOpen());
            session.close();
        } finally {
            server.stop(true);
        }
    }
}
