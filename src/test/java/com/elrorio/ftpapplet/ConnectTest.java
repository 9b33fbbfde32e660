package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.MainWindowTest.closeWindows;
import static com.elrorio.ftpapplet.MainWindowTest.find;
import static com.elrorio.ftpapplet.MainWindowTest.message;
import static com.elrorio.ftpapplet.MainWindowTest.names;
import static com.elrorio.ftpapplet.MainWindowTest.onEdt;
import static com.elrorio.ftpapplet.MainWindowTest.openWindow;
import static com.elrorio.ftpapplet.MainWindowTest.waitForNames;
import static com.elrorio.ftpapplet.MainWindowTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.GraphicsEnvironment;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.apache.catalina.connector.Connector;
import org.apache.catalina.startup.Tomcat;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;

import com.elrorio.filetransfer.webdav.WebDavFileTransferTest;
import com.elrorio.net.endpoint.TlsEndpointTest;


/**
 * Logging in from the main window (FTP, FTPS, SFTP, WebDAV, S3), the error dialog, About, Exit, the client
 * certificate, and browsing a server's folders.
 */
class ConnectTest {
    @TempDir
    Path dir;
    private AppFrame frame;
    private FtpBrowser browser;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        frame = openWindow(dir);
        browser = (FtpBrowser) frame.getContentPane();
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    @Test
    void connectingOverFtpOrFtpsShowsTheLicenceRefusal() throws Exception {
        for (String protocol : new String[] { "FTP", "FTPS" }) {
            SiteProfileNode site = new SiteProfileNode("Server");
            site.setProtocol(protocol);
            site.setHost("127.0.0.1");
            site.setUser("tester");
            site.setPassword("secret");
            browser.setLastSite(site);
            new SessionThread(browser).start();
            assertEquals("No valid licence was found.", message(), protocol);
            assertNull(browser.getTransfer());
        }
    }

    @Test
    void aSiteWithoutPasswordIsNotLoggedIn() throws Exception {
        SiteProfileNode site = new SiteProfileNode("Server");
        site.setHost("127.0.0.1");
        site.setUser("tester");
        browser.setLastSite(site);
        new SessionThread(browser).start();
        assertEquals("The site needs a host, a user and a password.", message());
    }

    @Test
    void aboutShowsTheProgramName() throws Exception {
        SwingUtilities.invokeLater(() -> SiteManagerTest.menuItem(frame, "About").doClick());
        assertTrue(message().startsWith("FTP Browser:"));
    }

    /** An SSH server on 127.0.0.1 whose "sftp" subsystem serves a folder, for "tester"/"secret". */
    static SshServer sftpServer(Path root) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        SimpleGeneratorHostKeyProvider keys = new SimpleGeneratorHostKeyProvider();
        keys.setAlgorithm("RSA");
        server.setKeyPairProvider(keys);
        server.setPasswordAuthenticator((user, password, session) -> "tester".equals(user) && "secret".equals(password));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.start();
        return server;
    }

    private SiteProfileNode sftpSite(int port, String password) {
        SiteProfileNode site = new SiteProfileNode("Server");
        site.setProtocol("SFTP");
        site.setHost("127.0.0.1");
        site.setPort(port);
        site.setUser("tester");
        site.setPassword(password);
        return site;
    }

    @Test
    void logsInOverSftpAndBrowsesRemoteFolders() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Files.createDirectories(home.resolve("docs"));
        Files.write(home.resolve("docs").resolve("in.txt"), new byte[7]);
        Files.write(home.resolve("a.txt"), new byte[5]);
        SshServer server = sftpServer(home);
        try {
            // the site comes from the parameters: the window asks whether to log in, OK does
            String[][] parameters = { { "protocol", "SFTP" }, { "host", "127.0.0.1" },
                    { "port", String.valueOf(server.getPort()) }, { "user", "tester" }, { "password", "secret" } };
            for (String[] parameter : parameters) {
                System.setProperty(parameter[0], parameter[1]);
            }
            SwingUtilities.invokeAndWait(frame::dispose);
            frame = openWindow(dir);
            browser = (FtpBrowser) frame.getContentPane();
            for (String[] parameter : parameters) {
                System.clearProperty(parameter[0]);
            }
            PromptDialog shown = waitForWindow(PromptDialog.class);
            SwingUtilities.invokeAndWait(() -> find(shown, DialogButton.class).get(0).doClick());
            for (Thread login : Thread.getAllStackTraces().keySet()) {
                if (login instanceof SessionThread) {
                    login.join(10000); // it lists the folder; the clicks below come after
                }
            }
            assertEquals(List.of("..", "docs", "a.txt"), remoteNames(3));
            assertEquals("/", onEdt(browser::getRemotePathText));

            SwingUtilities.invokeAndWait(() -> browser.changeRemoteDirectory("docs"));
            assertEquals(List.of("..", "in.txt"), remoteNames(2));
            assertEquals("/docs", onEdt(browser::getRemotePathText));

            // the folder chooser reads the server's folders and leaves the session in its folder
            JTextField target = new JTextField();
            SwingUtilities.invokeAndWait(() -> {
                FileTreePanel chooser = new FileTreePanel(browser, frame, target);
                JTree tree = find(chooser, JTree.class).get(0);
                tree.setSelectionRow(1);
                chooser.handleEnterKey(null);
            });
            assertEquals("/docs", target.getText());
            assertEquals("/docs", browser.getTransfer().getCurrentDirectory());

            // closing the window logs out before the program ends (System.exit is stopped here)
            SecurityManager saved = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                @Override
                public void checkPermission(java.security.Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(
                        new java.awt.event.WindowEvent(frame, java.awt.event.WindowEvent.WINDOW_CLOSING)));
                throw new AssertionError("no exit");
            } catch (java.lang.reflect.InvocationTargetException e) {
                assertEquals("exit 0", e.getCause().getMessage());
            } finally {
                System.setSecurityManager(saved);
            }
            assertNull(browser.getTransfer());
            assertFalse(frame.isDisplayable());
        } finally {
            server.stop(true);
        }
    }

    @Test
    void aWrongPasswordShowsTheErrorDialog() throws Exception {
        SshServer server = sftpServer(Files.createDirectories(dir.resolve("home")));
        try {
            browser.setLastSite(sftpSite(server.getPort(), "wrong"));
            SessionThread login = new SessionThread(browser);
            login.start();
            assertEquals("Authentication failed for tester", message());
            assertNull(browser.getTransfer());
            login.join(5000);
            assertFalse(login.isAlive()); // it does not wait for a listing that never starts
        } finally {
            server.stop(true);
        }
    }

    /** An S3 server on 127.0.0.1 over this store, for "access"/"secret", once it has started. */
    static S3Proxy s3Server(BlobStore blobs) throws Exception {
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        S3Proxy server = S3Proxy.builder().blobStore(blobs).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        server.start();
        while (!"STARTED".equals(server.getState())) {
            Thread.sleep(10);
        }
        return server;
    }

    /** A Tomcat WebDAV folder at /dav and at /ro (where "tester"/"secret" may not write). */
    static Tomcat webDav(Path base, Path root) throws Exception {
        Tomcat tomcat = new Tomcat();
        tomcat.setBaseDir(base.resolve("tomcat").toString());
        Connector http = new Connector();
        http.setPort(0);
        http.setProperty("address", "127.0.0.1");
        tomcat.setConnector(http);
        WebDavFileTransferTest.addDav(tomcat, "/dav", root.toFile(), false);
        WebDavFileTransferTest.addDav(tomcat, "/ro", root.toFile(), true);
        tomcat.addUser("tester", "secret");
        tomcat.addRole("tester", "dav");
        tomcat.start();
        return tomcat;
    }

    @Test
    void logsInToS3AndBrowsesBuckets() throws Exception {
        BlobStoreContext store = ContextBuilder.newBuilder("transient").credentials("access", "secret")
                .build(BlobStoreContext.class);
        store.getBlobStore().createContainerInLocation(null, "bucket1");
        store.getBlobStore().putBlob("bucket1", store.getBlobStore().blobBuilder("b.txt").payload("hello").build());
        store.getBlobStore().putBlob("bucket1", store.getBlobStore().blobBuilder("empty/").payload("").build());
        S3Proxy server = s3Server(store.getBlobStore());
        try {
            SiteProfileNode site = new SiteProfileNode("S3");
            site.setProtocol("S3");
            site.setHost("127.0.0.1");
            site.setPort(server.getPort());
            site.setUser("access");
            site.setPassword("secret");
            browser.setLastSite(site);
            SessionThread login = new SessionThread(browser);
            login.start();
            login.join(10000); // it lists the folder; the clicks below come after
            assertEquals(List.of("..", "bucket1"), remoteNames(2));

            SwingUtilities.invokeAndWait(() -> browser.changeRemoteDirectory("bucket1"));
            assertEquals(List.of("..", "empty", "b.txt"), remoteNames(3));
            assertEquals("/bucket1", onEdt(browser::getRemotePathText));

            // a path typed into the remote path field: Enter goes there (and leaves the empty folder in place)
            SwingUtilities.invokeAndWait(() -> {
                InputTextField field = find(frame, InputTextField.class).stream().filter(InputTextField::isRemote)
                        .findFirst().get();
                field.setText("/bucket1/empty");
                field.dispatchEvent(new java.awt.event.KeyEvent(field, java.awt.event.KeyEvent.KEY_PRESSED, 0, 0,
                        java.awt.event.KeyEvent.VK_ENTER, '\n'));
            });
            assertEquals(List.of(".."), remoteNames(1));
            assertEquals("/bucket1/empty", onEdt(browser::getRemotePathText));
            assertTrue(store.getBlobStore().blobExists("bucket1", "empty/"));
        } finally {
            server.stop();
            store.close();
        }
    }

    @Test
    void logsInOverWebDavAndBrowsesRemoteFolders() throws Exception {
        Path root = Files.createDirectories(dir.resolve("dav"));
        Files.createDirectories(root.resolve("docs"));
        Files.write(root.resolve("docs").resolve("in.txt"), new byte[7]);
        Files.write(root.resolve("top.txt"), new byte[3]);
        Tomcat tomcat = webDav(dir, root);
        try {
            SiteProfileNode site = new SiteProfileNode("Dav");
            site.setProtocol("WEBDAV");
            site.setHost("http://127.0.0.1:" + tomcat.getConnector().getLocalPort() + "/dav/");
            site.setUser("tester");
            site.setPassword("secret");
            browser.setLastSite(site);
            browser.getConnectionSettings().setStartPath("docs"); // the parameter startPath
            SessionThread thread = new SessionThread(browser);
            thread.start();
            thread.join(10000); // it lists the folder; the clicks below come after
            assertEquals(List.of("..", "in.txt"), remoteNames(2));
            assertEquals("/docs", onEdt(browser::getRemotePathText));

            SwingUtilities.invokeAndWait(() -> browser.changeRemoteDirectory(".."));
            assertEquals(List.of("..", "docs", "top.txt"), remoteNames(3));
            browser.closeSession();
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    /** The client-certificate window (File menu): a missing path, a wrong password, then the keystore is taken. */
    @Test
    void loadsTheClientCertificateKeystore() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        for (String alias : new String[] { "client", "server" }) {
            KeyPair keys = generator.generateKeyPair();
            store.setKeyEntry(alias, keys.getPrivate(), "storepass".toCharArray(),
                    new Certificate[] { TlsEndpointTest.selfSigned(keys) });
        }
        Path file = dir.resolve("client.p12");
        try (java.io.OutputStream out = Files.newOutputStream(file)) {
            store.store(out, "storepass".toCharArray());
        }
        SwingUtilities.invokeLater(() -> SiteManagerTest.menuItem(frame, "Client certificate...").doClick());
        BrowsePanel shown = waitForWindow(BrowsePanel.class);
        Runnable ok = () -> SwingUtilities.invokeLater(() -> {
            for (JButton button : find(shown, JButton.class)) {
                if (button.getText().equals("OK")) {
                    button.doClick();
                }
            }
        });
        try {
            ok.run();
            assertEquals("Choose the keystore file.", message());
            SwingUtilities.invokeAndWait(() -> {
                shown.setPath(file.toString());
                shown.setPassword("wrong");
            });
            ok.run();
            assertEquals("The keystore password is wrong.", message());
            SwingUtilities.invokeAndWait(() -> shown.setPassword("storepass"));
            ok.run();
            for (long end = System.currentTimeMillis() + 5000; shown.isShowing() && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
            }
            assertFalse(shown.isShowing());
            assertEquals(List.of("client", "server"), Collections.list(TransferFactory.keyStore.aliases()).stream()
                    .sorted().collect(java.util.stream.Collectors.toList()));
            assertEquals("storepass", new String(TransferFactory.keyStorePassword));
        } finally {
            TransferFactory.setKeyStore(null, null);
        }
    }

    private List<String> remoteNames(int count) throws Exception {
        return waitForNames(() -> names(FileTablePanel2.getTable(find(frame, FileTablePanel2.class).get(0))), count);
    }
}
