package com.elrorio.ftpapplet;

import static com.elrorio.ftpapplet.MainWindowTest.closeWindows;
import static com.elrorio.ftpapplet.MainWindowTest.find;
import static com.elrorio.ftpapplet.MainWindowTest.message;
import static com.elrorio.ftpapplet.MainWindowTest.names;
import static com.elrorio.ftpapplet.MainWindowTest.onEdt;
import static com.elrorio.ftpapplet.MainWindowTest.openWindow;
import static com.elrorio.ftpapplet.MainWindowTest.waitForWindow;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.TransferHandler.TransferSupport;

import org.apache.catalina.startup.Tomcat;
import org.bouncycastle.bcpg.ArmoredOutputStream;
import org.bouncycastle.bcpg.PublicKeyAlgorithmTags;
import org.bouncycastle.bcpg.SymmetricKeyAlgorithmTags;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openpgp.PGPSecretKey;
import org.bouncycastle.openpgp.PGPSecretKeyRing;
import org.bouncycastle.openpgp.PGPSignature;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStore;
import org.jclouds.blobstore.BlobStoreContext;

/** Uploads, downloads and file commands from the main window, against servers in this JVM. */
class TransferTest {
    @TempDir
    Path dir;
    private Path local;
    private AppFrame frame;
    private FtpBrowser browser;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeFalse(GraphicsEnvironment.isHeadless(), "needs a display");
        local = Files.createDirectories(dir.resolve("local"));
        frame = openWindow(local);
        browser = (FtpBrowser) frame.getContentPane();
    }

    @AfterEach
    void close() throws Exception {
        closeWindows();
    }

    private void logIn(String protocol, String host, int port, String user, String password, int remoteRows)
            throws Exception {
        SiteProfileNode site = new SiteProfileNode("Server");
        site.setProtocol(protocol);
        site.setHost(host);
        site.setPort(port);
        site.setUser(user);
        site.setPassword(password);
        browser.setLastSite(site);
        new SessionThread(browser).start();
        waitFor(() -> names(remoteTable()).size() == remoteRows);
        waitFor(() -> onEdt(remoteToolbar().getButton(0)::isEnabled)); // the listing is done
    }

    private JTable remoteTable() {
        return FileTablePanel2.getTable(find(frame, FileTablePanel2.class).get(0));
    }

    private JTable localTable() {
        return find(frame, FileTablePanel.class).get(0).getTable();
    }

    /** Selects the rows of these names (again, while a listing that ends replaces the rows). */
    private static void select(JTable table, String... selected) throws Exception {
        waitFor(() -> {
            List<String> all = names(table);
            SwingUtilities.invokeAndWait(() -> {
                table.clearSelection();
                for (String name : selected) {
                    int row = all.indexOf(name);
                    table.addRowSelectionInterval(row, row);
                }
            });
            Thread.sleep(300);
            return onEdt(table::getSelectedRowCount) == selected.length;
        });
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(50);
        }
    }

    private static FtpSession queue() {
        for (Window w : Window.getWindows()) {
            if (w instanceof FtpSession && w.isShowing()) {
                return (FtpSession) w;
            }
        }
        return null;
    }

    /** Waits until the queue window logged the end of this many transfers, and the panes are listed again. */
    private static void waitForTransfers(int count) throws Exception {
        waitFor(() -> onEdt(() -> {
            FtpSession queue = queue();
            String log = queue == null ? null : FtpSession.getTextComponent(queue).getText(); // null while appended to
            return log != null && log.split("All transfers finished", -1).length - 1 >= count;
        }));
        Thread.sleep(300);
    }

    /** Types into the first text field of the showing dialog of that type and clicks its OK button. */
    private static void fillAndOk(Class<? extends Window> type, String text) throws Exception {
        Window w = waitForWindow(type);
        SwingUtilities.invokeAndWait(() -> {
            if (text != null) {
                JTextField field = find(w, JTextField.class).get(0);
                field.setText(text);
                field.dispatchEvent(new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a'));
            }
        });
        SwingUtilities.invokeLater(find(w, DialogButton.class).get(0)::doClick);
    }

    private static JMenuItem menuItem(JPopupMenu menu, String text) {
        for (Component item : menu.getComponents()) {
            if (item instanceof JMenuItem && ((JMenuItem) item).getText().equals(text)) {
                return (JMenuItem) item;
            }
        }
        throw new AssertionError(text);
    }

    /** Clicks a button once the window has turned it on. */
    private static void click(AbstractButton button) throws Exception {
        waitFor(() -> onEdt(button::isEnabled));
        SwingUtilities.invokeLater(button::doClick);
    }

    private Toolbar remoteToolbar() {
        return find(frame, Toolbar.class).get(1);
    }

    /** Clicks a button of the overwrite prompt when it shows. */
    private static void answer(String button) throws Exception {
        for (JButton b : find(waitForWindow(ConfirmDialog.class), JButton.class)) {
            if (b.getText().equals(button)) {
                SwingUtilities.invokeAndWait(b::doClick);
            }
        }
    }

    @Test
    void uploadsAndDownloadsFilesAndFoldersOverSftp() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Files.write(home.resolve("r.txt"), "remote".getBytes());
        Files.createDirectories(home.resolve("rdir"));
        Files.write(home.resolve("rdir").resolve("x.txt"), "inside".getBytes());
        Files.write(local.resolve("a.txt"), new byte[70000]);
        Files.createDirectories(local.resolve("sub"));
        Files.write(local.resolve("sub").resolve("in.txt"), "in".getBytes());
        Path deep = Files.write(Files.createDirectories(local.resolve("sub/deeper")).resolve("in2.txt"), "deep".getBytes());
        SwingUtilities.invokeAndWait(browser::refreshLocalListing);
        waitFor(() -> names(localTable()).size() == 3);
        SshServer server = ConnectTest.sftpServer(home);
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 3);

            // upload: a file and a folder
            select(localTable(), "a.txt");
            SwingUtilities.invokeAndWait(browser::transferSelection);
            waitForTransfers(1);
            assertEquals(70000, Files.size(home.resolve("a.txt")));
            select(localTable(), "sub");
            SwingUtilities.invokeAndWait(browser::transferSelection);
            waitForTransfers(2);
            assertEquals("in", new String(Files.readAllBytes(home.resolve("sub").resolve("in.txt"))));

            // the queue window lists the file with its progress
            FtpSession queue = onEdt(TransferTest::queue);
            TransferTableModel rows = FtpSession.getTaskModel(queue);
            waitFor(() -> rows.getRowCount() >= 1 && rows.getRow(0).getProgressController().getTotalBytes() == 70000);
            assertEquals(local.resolve("a.txt").toString(), rows.getRow(0).getPath());

            // download: a file and a folder, from the remote toolbar
            waitFor(() -> names(remoteTable()).contains("sub"));
            select(remoteTable(), "r.txt", "rdir");
            click(remoteToolbar().getButton(6));
            waitForTransfers(3);
            assertEquals("remote", new String(Files.readAllBytes(local.resolve("r.txt"))));
            assertEquals("inside", new String(Files.readAllBytes(local.resolve("rdir").resolve("x.txt"))));

            // the row menu: "Start again" resumes a cut download where the local file ends
            Files.write(local.resolve("r.txt"), "RE".getBytes());
            TransferTask download = null;
            for (int row = 0; row < rows.getRowCount(); row++) {
                if (rows.getRow(row).getPath().equals("r.txt")) {
                    download = rows.getRow(row);
                }
            }
            FtpSession.getContextMenu(queue).setTarget(download);
            menuItem(FtpSession.getContextMenu(queue), "Start again").doClick();
            waitFor(() -> new String(Files.readAllBytes(local.resolve("r.txt"))).equals("REmote"));
            // and a file two folders down in an uploaded folder goes on in its remote folder
            assertEquals("deep", new String(Files.readAllBytes(home.resolve("sub/deeper/in2.txt"))));
            Files.write(deep, "deeper".getBytes());
            for (int row = 0; row < rows.getRowCount(); row++) {
                if (rows.getRow(row).getPath().equals(deep.toString())) {
                    FtpSession.getContextMenu(queue).setTarget(rows.getRow(row));
                }
            }
            menuItem(FtpSession.getContextMenu(queue), "Start again").doClick();
            waitFor(() -> new String(Files.readAllBytes(home.resolve("sub/deeper/in2.txt"))).equals("deeper"));
            FtpSession.getContextMenu(queue).setTarget(download);
            // and a download whose file has gone from the server says why in the log
            Files.delete(home.resolve("r.txt"));
            menuItem(FtpSession.getContextMenu(queue), "Start again").doClick();
            waitFor(() -> onEdt(() -> "" + FtpSession.getTextComponent(queue).getText()).contains("No such file"));

            // "Show the log" opens the transfer's progress window; the log's menu copies it
            SwingUtilities.invokeAndWait(() -> menuItem(FtpSession.getContextMenu(queue), "Show the log").doClick());
            assertTrue(onEdt(download.getProgressController()::isShowing));
            SwingUtilities.invokeAndWait(() -> menuItem(FtpSession.getContextMenu(queue), "Details").doClick());
            DataTable details = onEdt(() -> (DataTable) Window.getWindows()[Window.getWindows().length - 1]);
            SwingUtilities.invokeAndWait(() -> DataTable.getTable(details).setRowSelectionInterval(0, 0));
            assertEquals("r.txt", DataTable.getDetailField(details).getText());
            SwingUtilities.invokeAndWait(() -> menuItem(FtpSession.getPopupMenu(queue), "Copy").doClick());
            String log = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor).toString();
            assertTrue(log.contains("All transfers finished"));
            assertTrue(log.contains("Downloading " + local.resolve("r.txt") + " ("), log);

            // the Transfer menu closes the progress windows, then the queue window
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.menuItem(frame, "Close the progress windows").doClick());
            assertFalse(onEdt(download.getProgressController()::isShowing));
            assertTrue(onEdt(queue::isShowing));
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.menuItem(frame, "Close the transfers window").doClick());
            assertFalse(onEdt(queue::isShowing));
            browser.closeSession();
        } finally {
            server.stop(true);
        }
    }

    @Test
    void anAsciiSftpDownloadWritesTheChosenLineEnding() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Files.write(home.resolve("t.txt"), "a\nb\n".getBytes());
        SshServer server = ConnectTest.sftpServer(home);
        System.setProperty("transferType", "ascii");
        System.setProperty("lineEnding", "windows");
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 2);
            select(remoteTable(), "t.txt");
            click(remoteToolbar().getButton(6));
            waitForTransfers(1);
            assertEquals("a\r\nb\r\n", new String(Files.readAllBytes(local.resolve("t.txt"))));
            browser.closeSession();
        } finally {
            System.clearProperty("transferType");
            System.clearProperty("lineEnding");
            server.stop(true);
        }
    }

    @Test
    void draggingTheLocalSelectionOntoTheRemotePaneUploadsItsFilesAndFolders() throws Exception {
        Files.write(local.resolve("a.txt"), "dropped".getBytes());
        Files.write(Files.createDirectories(local.resolve("sub")).resolve("in.txt"), "in".getBytes());
        SwingUtilities.invokeAndWait(browser::refreshLocalListing);
        waitFor(() -> names(localTable()).size() == 3);
        Path home = Files.createDirectories(dir.resolve("home"));
        SshServer server = ConnectTest.sftpServer(home);
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 1);
            Transferable outside = new Transferable() {
                public DataFlavor[] getTransferDataFlavors() {
                    return new DataFlavor[] { DataFlavor.javaFileListFlavor };
                }

                public boolean isDataFlavorSupported(DataFlavor flavor) {
                    return DataFlavor.javaFileListFlavor.equals(flavor);
                }

                public Object getTransferData(DataFlavor flavor) {
                    return List.of(local.resolve("a.txt").toFile());
                }
            };
            select(localTable(), "a.txt", "sub");
            // files dropped from outside the program are refused; the drag of the local selection is taken
            TransferHandler drop = remoteTable().getTransferHandler();
            assertFalse(onEdt(() -> drop.importData(new TransferSupport(remoteTable(), outside))));
            Clipboard drag = new Clipboard("drag");
            SwingUtilities.invokeAndWait(() -> localTable().getTransferHandler().exportToClipboard(localTable(), drag,
                    TransferHandler.COPY));
            assertTrue(onEdt(() -> drop.importData(new TransferSupport(remoteTable(), drag.getContents(null)))));
            waitForTransfers(1);
            assertEquals("dropped", new String(Files.readAllBytes(home.resolve("a.txt"))));
            assertEquals("in", new String(Files.readAllBytes(home.resolve("sub").resolve("in.txt"))));
            browser.closeSession();
        } finally {
            server.stop(true);
        }
    }

    @Test
    void theOverwritePromptIsAnsweredEachWay() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Files.write(home.resolve("a.txt"), "old".getBytes());
        Files.write(home.resolve("b.txt"), "old".getBytes());
        Files.write(local.resolve("a.txt"), "new a".getBytes());
        Files.write(local.resolve("b.txt"), "new b".getBytes());
        SwingUtilities.invokeAndWait(browser::refreshLocalListing);
        waitFor(() -> names(localTable()).size() == 3);
        SshServer server = ConnectTest.sftpServer(home);
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 3);
            select(localTable(), "a.txt");
            SwingUtilities.invokeLater(browser::transferSelection);
            answer("No");
            waitForTransfers(1);
            assertEquals("old", new String(Files.readAllBytes(home.resolve("a.txt"))));

            select(localTable(), "a.txt");
            SwingUtilities.invokeLater(browser::transferSelection);
            answer("Yes");
            waitForTransfers(2);
            assertEquals("new a", new String(Files.readAllBytes(home.resolve("a.txt"))));

            // yes to all: asked once for both files
            Files.write(home.resolve("a.txt"), "old".getBytes());
            select(localTable(), "a.txt", "b.txt");
            SwingUtilities.invokeLater(browser::transferSelection);
            answer("Yes to all");
            waitForTransfers(3);
            assertEquals("new b", new String(Files.readAllBytes(home.resolve("b.txt"))));
            assertEquals("new a", new String(Files.readAllBytes(home.resolve("a.txt"))));
            browser.closeSession();
        } finally {
            server.stop(true);
        }
    }

    @Test
    void renamesMakesAFolderAndDeletesOverSftp() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Files.write(home.resolve("old.txt"), "x".getBytes());
        Files.createDirectories(home.resolve("full").resolve("deeper"));
        Files.write(home.resolve("full").resolve("deeper").resolve("f.txt"), "y".getBytes());
        SshServer server = ConnectTest.sftpServer(home);
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 3);
            select(remoteTable(), "old.txt");
            click(remoteToolbar().getButton(0));
            fillAndOk(InputDialog2.class, "new.txt");
            waitFor(() -> names(remoteTable()).contains("new.txt"));
            assertTrue(Files.exists(home.resolve("new.txt")));

            click(find(frame, ShowDialogButton.class).get(1));
            fillAndOk(InputDialog.class, "made");
            waitFor(() -> names(remoteTable()).contains("made"));
            assertTrue(Files.isDirectory(home.resolve("made")));

            // delete asks first; a folder goes with its content
            select(remoteTable(), "full", "new.txt");
            click(remoteToolbar().getButton(2));
            fillAndOk(PromptDialog2.class, null);
            waitFor(() -> names(remoteTable()).equals(List.of("..", "made")));
            assertTrue(!Files.exists(home.resolve("full")) && !Files.exists(home.resolve("new.txt")));
            browser.closeSession();
        } finally {
            server.stop(true);
        }
    }

    @Test
    void aPgpEncryptedDownloadIsDecryptedToTheOriginalBytes() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA", "BC");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        PGPSecretKey key = new PGPSecretKey(PGPSignature.DEFAULT_CERTIFICATION, PublicKeyAlgorithmTags.RSA_GENERAL,
                pair.getPublic(), pair.getPrivate(), new Date(), "Tester", SymmetricKeyAlgorithmTags.CAST5,
                "pass".toCharArray(), null, null, new SecureRandom(), "BC");
        Path ring = dir.resolve("secring.asc");
        try (ArmoredOutputStream armored = new ArmoredOutputStream(Files.newOutputStream(ring))) {
            new PGPSecretKeyRing(key.getEncoded()).encode(armored);
        }
        Path home = Files.createDirectories(dir.resolve("home"));
        byte[] plain = "the report\n".repeat(100).getBytes();
        Path source = Files.write(dir.resolve("report.txt"), plain);
        new com.elrorio.pgp2.PgpFactory().createEncryptor(key.getPublicKey(), null, "report.txt", false, true, false)
                .encryptFile(source.toFile(), home.resolve("report.txt.pgp").toFile());
        // a name without a dot that is taken already gets a number at its end
        new com.elrorio.pgp2.PgpFactory().createEncryptor(key.getPublicKey(), null, "notes", false, true, false)
                .encryptFile(source.toFile(), home.resolve("notes.pgp").toFile());
        Files.write(local.resolve("notes"), "mine".getBytes());
        SshServer server = ConnectTest.sftpServer(home);
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 3);
            SiteProfileNode site = browser.getSiteSettings();
            site.setHidden(true); // decrypt what matches the pattern
            site.setNotes(".*\\.pgp");
            site.setExpanded(true); // with this secret key ring
            site.setComment(ring.toString());
            site.setAlias("pass");
            select(remoteTable(), "report.txt.pgp", "notes.pgp");
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.menuItem(frame, "Download selected").doClick());
            waitFor(() -> Files.exists(local.resolve("report.txt")) && Files.size(local.resolve("report.txt")) == plain.length);
            assertArrayEquals(plain, Files.readAllBytes(local.resolve("report.txt")));
            waitFor(() -> Files.exists(local.resolve("notes0")) && Files.size(local.resolve("notes0")) == plain.length);
            assertArrayEquals(plain, Files.readAllBytes(local.resolve("notes0")));
            assertArrayEquals("mine".getBytes(), Files.readAllBytes(local.resolve("notes")));
            browser.closeSession();
        } finally {
            server.stop(true);
        }
    }

    @Test
    void editingAWebFileStopsAtTheLicenceCheck() throws Exception {
        System.setProperty("editUrl", "http://127.0.0.1:9/page.txt");
        try {
            click(find(frame, Toolbar.class).get(0).getButton(8));
            assertEquals("Could not fetch the file: No valid licence was found.", message());
        } finally {
            System.clearProperty("editUrl");
        }
    }

    @Test
    void transfersMakesABucketInARegionAndDeletesOverS3() throws Exception {
        BlobStoreContext store = ContextBuilder.newBuilder("transient").credentials("access", "secret")
                .build(BlobStoreContext.class);
        BlobStore blobs = store.getBlobStore();
        blobs.createContainerInLocation(null, "bucket1");
        blobs.putBlob("bucket1", blobs.blobBuilder("b.txt").payload("hello").build());
        blobs.putBlob("bucket1", blobs.blobBuilder("rdir/x.txt").payload("inside").build());
        S3Proxy server = ConnectTest.s3Server(blobs);
        try {
            logIn("S3", "127.0.0.1", server.getPort(), "access", "secret", 2);
            // at the top a new folder is a bucket in the region chosen: the test server knows only US_Standard
            // the first time Enter in the name field submits, as OK does
            String[] regions = { "EU_Ireland", "EU_Ireland", "US_Standard" };
            for (int i = 0; i < regions.length; i++) {
                String region = regions[i];
                click(find(frame, ShowDialogButton.class).get(1));
                InputDialog input = waitForWindow(InputDialog.class);
                SwingUtilities.invokeAndWait(() -> find(input, JComboBox.class).get(0).setSelectedItem(region));
                if (i == 0) {
                    JTextField name = find(input, JTextField.class).get(0);
                    SwingUtilities.invokeAndWait(() -> name.setText("made"));
                    SwingUtilities.invokeLater(name::postActionEvent); // what Enter does
                } else {
                    fillAndOk(InputDialog.class, "made");
                }
                if (region.startsWith("EU")) { // the region reaches the server
                    assertTrue(message().contains("InvalidLocationConstraint"));
                }
            }
            waitFor(() -> names(remoteTable()).contains("made"));
            assertTrue(blobs.containerExists("made"));

            SwingUtilities.invokeAndWait(() -> browser.changeRemoteDirectory("bucket1"));
            waitFor(() -> names(remoteTable()).contains("b.txt"));
            waitFor(() -> onEdt(remoteToolbar().getButton(0)::isEnabled));
            Files.write(local.resolve("up.txt"), "up".getBytes());
            Files.write(Files.createDirectories(local.resolve("updir")).resolve("in.txt"), "in".getBytes());
            SwingUtilities.invokeAndWait(browser::refreshLocalListing);
            waitFor(() -> names(localTable()).contains("updir"));
            select(localTable(), "up.txt", "updir");
            SwingUtilities.invokeAndWait(browser::transferSelection);
            waitForTransfers(1);
            assertEquals("up", new String(blobs.getBlob("bucket1", "up.txt").getPayload().openStream().readAllBytes()));
            assertEquals("in", new String(blobs.getBlob("bucket1", "updir/in.txt").getPayload().openStream().readAllBytes()));

            select(remoteTable(), "b.txt", "rdir");
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.menuItem(frame, "Download selected").doClick());
            waitForTransfers(2);
            assertEquals("hello", new String(Files.readAllBytes(local.resolve("b.txt"))));
            assertEquals("inside", new String(Files.readAllBytes(local.resolve("rdir").resolve("x.txt"))));

            waitFor(() -> names(remoteTable()).contains("up.txt"));
            waitFor(() -> onEdt(remoteToolbar().getButton(2)::isEnabled));
            select(remoteTable(), "up.txt");
            click(remoteToolbar().getButton(2));
            fillAndOk(PromptDialog2.class, null);
            waitFor(() -> !blobs.blobExists("bucket1", "up.txt"));
            browser.closeSession();
        } finally {
            server.stop();
            store.close();
        }
    }

    @Test
    void transfersOverWebDavAndShowsARefusedUploadInTheErrorDialog() throws Exception {
        Path root = Files.createDirectories(dir.resolve("dav"));
        Files.write(root.resolve("top.txt"), "top".getBytes());
        Files.write(Files.createDirectories(root.resolve("rdir")).resolve("x.txt"), "inside".getBytes());
        Files.write(local.resolve("up.txt"), "up".getBytes());
        Files.write(Files.createDirectories(local.resolve("updir")).resolve("in.txt"), "in".getBytes());
        SwingUtilities.invokeAndWait(browser::refreshLocalListing);
        waitFor(() -> names(localTable()).size() == 3);
        Tomcat tomcat = ConnectTest.webDav(dir, root);
        try {
            String base = "http://127.0.0.1:" + tomcat.getConnector().getLocalPort();
            logIn("WEBDAV", base + "/dav/", 0, "tester", "secret", 3);
            select(localTable(), "up.txt", "updir");
            SwingUtilities.invokeAndWait(browser::transferSelection);
            waitForTransfers(1);
            assertEquals("up", new String(Files.readAllBytes(root.resolve("up.txt"))));
            assertEquals("in", new String(Files.readAllBytes(root.resolve("updir").resolve("in.txt"))));
            waitFor(() -> names(remoteTable()).contains("up.txt"));
            waitFor(() -> onEdt(remoteToolbar().getButton(0)::isEnabled));
            select(remoteTable(), "top.txt", "rdir");
            SwingUtilities.invokeAndWait(() -> SiteManagerTest.menuItem(frame, "Download selected").doClick());
            waitForTransfers(2);
            assertEquals("top", new String(Files.readAllBytes(local.resolve("top.txt"))));
            assertEquals("inside", new String(Files.readAllBytes(local.resolve("rdir").resolve("x.txt"))));
            browser.closeSession();

            Files.delete(root.resolve("up.txt"));
            logIn("WEBDAV", base + "/ro/", 0, "tester", "secret", 4);
            select(localTable(), "up.txt");
            SwingUtilities.invokeAndWait(browser::transferSelection);
            assertEquals("The transfer failed.", message());
            assertTrue(!Files.exists(root.resolve("up.txt")));
            browser.closeSession();
        } finally {
            tomcat.stop();
            tomcat.destroy();
        }
    }

    @Test
    void withTheListingCacheAFolderListsFreshAfterAnUploadAndADeletion() throws Exception {
        Path home = Files.createDirectories(dir.resolve("home"));
        Files.write(Files.createDirectories(home.resolve("docs")).resolve("old.txt"), "old".getBytes());
        Files.write(local.resolve("new.txt"), "new".getBytes());
        SwingUtilities.invokeAndWait(browser::refreshLocalListing);
        waitFor(() -> names(localTable()).size() == 2);
        SshServer server = ConnectTest.sftpServer(home);
        System.setProperty("listingCache", "true");
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 2);
            SwingUtilities.invokeAndWait(() -> browser.changeRemoteDirectory("docs"));
            waitFor(() -> names(remoteTable()).equals(List.of("..", "old.txt")));
            select(localTable(), "new.txt");
            SwingUtilities.invokeAndWait(browser::transferSelection);
            waitForTransfers(1);
            waitFor(() -> names(remoteTable()).contains("new.txt"));
            select(remoteTable(), "old.txt");
            click(remoteToolbar().getButton(2));
            fillAndOk(PromptDialog2.class, null);
            waitFor(() -> names(remoteTable()).equals(List.of("..", "new.txt")));
            browser.closeSession();
        } finally {
            System.clearProperty("listingCache");
            server.stop(true);
        }
    }

    @Test
    void aDropBackOntoTheLocalPaneUploadsTheDraggedSelectionNotTheRowUnderThePointer() throws Exception {
        Files.write(Files.createDirectories(local.resolve("tree")).resolve("in.txt"), "in".getBytes());
        Files.write(local.resolve("other.txt"), "other".getBytes());
        SwingUtilities.invokeAndWait(browser::refreshLocalListing);
        waitFor(() -> names(localTable()).size() == 3);
        Path home = Files.createDirectories(dir.resolve("home"));
        SshServer server = ConnectTest.sftpServer(home);
        try {
            logIn("SFTP", "127.0.0.1", server.getPort(), "tester", "secret", 1);
            select(localTable(), "tree");
            Clipboard drag = new Clipboard("drag");
            SwingUtilities.invokeAndWait(() -> localTable().getTransferHandler().exportToClipboard(localTable(), drag,
                    TransferHandler.COPY));
            Transferable dragged = drag.getContents(null);
            int row = names(localTable()).indexOf("other.txt");
            Rectangle cell = onEdt(() -> localTable().getCellRect(row, 1, false));
            Point over = new Point((int) cell.getCenterX(), (int) cell.getCenterY());
            // the table's own drop handling: dragged over other.txt and let go there
            SwingUtilities.invokeAndWait(() -> {
                DropTarget target = localTable().getDropTarget();
                target.dragEnter(new DropTargetDragEvent(target.getDropTargetContext(), over, 1, 1) {
                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return dragged.isDataFlavorSupported(flavor);
                    }
                });
                target.drop(new DropTargetDropEvent(target.getDropTargetContext(), over, 1, 1) {
                    @Override
                    public boolean isDataFlavorSupported(DataFlavor flavor) {
                        return dragged.isDataFlavorSupported(flavor);
                    }
                });
            });
            waitForTransfers(1);
            assertEquals("in", new String(Files.readAllBytes(home.resolve("tree").resolve("in.txt"))));
            assertFalse(Files.exists(home.resolve("other.txt")));
            browser.closeSession();
        } finally {
            server.stop(true);
        }
    }
}


