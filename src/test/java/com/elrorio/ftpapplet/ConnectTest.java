package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.MainWindowTest.find;
import static com.elrorio.ftpapplet.MainWindowTest.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.GraphicsEnvironment;
import java.awt.Window;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;


/** Logging in from the main window (FTP, SFTP), the error dialog, About, and browsing a server's folders. */
class ConnectTest {
    @TempDir
    Path dir;
    private AppFrame frame;
    private FtpBrowser browser;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        System.setProperty("localDirectory", dir.toString());
        frame = onEdt(() -> {
            AppFrame f = new AppFrame();
            browser = f.open();
            return f;
        });
    }

    @AfterEach
    void close() throws Exception {
        System.clearProperty("localDirectory");
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                w.dispose();
            }
        });
    }

    /** The text of the option pane that shows up, or null. */
    private static String waitForMessage() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            String text = onEdtNullable();
            if (text != null) {
                return text;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static String onEdtNullable() throws Exception {
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing()) {
                    for (JOptionPane pane : find((JDialog) w, JOptionPane.class)) {
                        text[0] = pane.getMessage().toString();
                        w.dispose();
                    }
                }
            }
        });
        return text[0];
    }

    @Test
    void connectingOverFtpShowsTheLicenceRefusal() throws Exception {
        SiteProfileNode site = new SiteProfileNode("Server");
        site.setHost("127.0.0.1");
        site.setUser("tester");
        site.setPassword("secret");
        browser.setLastSite(site);
        new SessionThread(browser).start();
        assertEquals("No valid licence was found.", waitForMessage());
        assertNull(browser.getTransfer());
    }

    @Test
    void aSiteWithoutPasswordIsNotLoggedIn() throws Exception {
        SiteProfileNode site = new SiteProfileNode("Server");
        site.setHost("127.0.0.1");
        site.setUser("tester");
        browser.setLastSite(site);
        new SessionThread(browser).start();
        assertEquals("The site needs a host, a user and a password.", waitForMessage());
    }

    @Test
    void aboutShowsTheProgramName() throws Exception {
        SwingUtilities.invokeLater(() -> SiteManagerTest.menuItem(frame, "About").doClick());
        assertNotNull(waitForMessage());
    }

    /** An SSH server on 127.0.0.1 whose "sftp" subsystem serves a folder, for "tester"/"secret". */
    private static SshServer sftpServer(Path root) throws Exception {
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
            frame = onEdt(() -> {
                AppFrame f = new AppFrame();
                browser = f.open();
                return f;
            });
            for (String[] parameter : parameters) {
                System.clearProperty(parameter[0]);
            }
            PromptDialog prompt = null;
            for (long end = System.currentTimeMillis() + 5000; prompt == null && System.currentTimeMillis() < end;) {
                Thread.sleep(50);
                for (Window w : Window.getWindows()) {
                    prompt = w instanceof PromptDialog && w.isShowing() ? (PromptDialog) w : prompt;
                }
            }
            PromptDialog shown = prompt;
            SwingUtilities.invokeAndWait(() -> find(shown, DialogButton.class).get(0).doClick());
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
            browser.closeSession();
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
            assertNotNull(waitForMessage());
            assertNull(browser.getTransfer());
            login.join(5000);
            assertFalse(login.isAlive()); // it does not wait for a listing that never starts
        } finally {
            server.stop(true);
        }
    }

    @Test
    void logsInToS3AndBrowsesBuckets() throws Exception {
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
        BlobStoreContext store = ContextBuilder.newBuilder("transient").credentials("access", "secret")
                .build(BlobStoreContext.class);
        store.getBlobStore().createContainerInLocation(null, "bucket1");
        store.getBlobStore().putBlob("bucket1", store.getBlobStore().blobBuilder("b.txt").payload("hello").build());
        S3Proxy server = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, "access", "secret").build();
        server.start();
        try {
            while (!"STARTED".equals(server.getState())) {
                Thread.sleep(10);
            }
            SiteProfileNode site = new SiteProfileNode("S3");
            site.setProtocol("S3");
            site.setHost("127.0.0.1");
            site.setPort(server.getPort());
            site.setUser("access");
            site.setPassword("secret");
            browser.setLastSite(site);
            new SessionThread(browser).start();
            assertEquals(List.of("..", "bucket1"), remoteNames(2));

            SwingUtilities.invokeAndWait(() -> browser.changeRemoteDirectory("bucket1"));
            assertEquals(List.of("..", "b.txt"), remoteNames(2));
            assertEquals("/bucket1", onEdt(browser::getRemotePathText));
        } finally {
            server.stop();
            store.close();
        }
    }

    private List<String> remoteNames(int count) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        List<String> names = new ArrayList<String>();
        while (names.size() != count && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            names = onEdt(() -> {
                JTable table = FileTablePanel2.getTable(find(frame, FileTablePanel2.class).get(0));
                List<String> found = new ArrayList<String>();
                for (int row = 0; row < table.getRowCount(); row++) {
                    found.add(((ListItem) table.getValueAt(row, 1)).getName());
                }
                return found;
            });
        }
        return names;
    }
}
