package com.elrorio.filetransfer.webdav;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileTransferAccessException;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferProgressEvent;
import com.elrorio.filetransfer.FileTransferUploadEvent;
import com.elrorio.filetransfer.WebDavFileTransfer;
import com.elrorio.net.endpoint.TlsEndpointTest;
import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.authenticator.BasicAuthenticator;
import org.apache.catalina.connector.Connector;
import org.apache.catalina.servlets.WebdavServlet;
import org.apache.catalina.startup.Tomcat;
import org.apache.catalina.webresources.StandardRoot;
import org.apache.tomcat.util.descriptor.web.LoginConfig;
import org.apache.tomcat.util.descriptor.web.SecurityCollection;
import org.apache.tomcat.util.descriptor.web.SecurityConstraint;
import org.apache.tomcat.util.net.SSLHostConfig;
import org.apache.tomcat.util.net.SSLHostConfigCertificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.stream.Stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** WebDavFileTransfer against Tomcat's WebDAV servlet on 127.0.0.1, with Basic auth, over http and https. */
public class WebDavFileTransferTest {
    private static final String USER = "alice";
    private static final String PASSWORD = "secret";

    @TempDir
    static Path base;
    private static Tomcat tomcat;
    private static Connector http;
    private static Connector https;
    private static X509Certificate certificate;
    private static File root;
    private static File readOnlyRoot;

    @TempDir
    Path local;
    private WebDavFileTransfer session;

    @BeforeAll
    static void startServer() throws Exception {
        root = Files.createDirectories(base.resolve("dav")).toFile();
        readOnlyRoot = Files.createDirectories(base.resolve("ro")).toFile();
        tomcat = new Tomcat();
        tomcat.setBaseDir(base.resolve("tomcat").toString());
        http = new Connector();
        http.setPort(0);
        http.setProperty("address", "127.0.0.1");
        tomcat.setConnector(http);
        https = secureConnector();
        tomcat.getService().addConnector(https);
        addDav(tomcat, "/dav", root, false);
        addDav(tomcat, "/ro", readOnlyRoot, true);
        tomcat.addUser(USER, PASSWORD);
        tomcat.addRole(USER, "dav");
        tomcat.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        tomcat.stop();
        tomcat.destroy();
    }

    @BeforeEach
    void login() throws Exception {
        session = open("http://127.0.0.1:" + http.getLocalPort() + "/dav/", PASSWORD);
    }

    @AfterEach
    void logout() throws Exception {
        session.close();
        try (Stream<Path> paths = Files.walk(root.toPath())) {
            paths.sorted(Comparator.reverseOrder()).filter(p -> !p.equals(root.toPath())).forEach(p -> p.toFile().delete());
        }
    }

    @Test
    void logsInWithBasicAuthAndRefusesAWrongPassword() throws Exception {
        assertTrue(session.isSessionOpen());
        assertEquals("/", session.getCurrentDirectory());
        WebDavFileTransfer wrong = new WebDavFileTransfer("http://127.0.0.1:" + http.getLocalPort() + "/dav/", USER, "wrong");
        assertThrows(FileTransferException.class, wrong::login);
        assertFalse(wrong.isSessionOpen());
    }

    @Test
    void listsACollectionWithSizesAndDates() throws Exception {
        Files.write(root.toPath().resolve("a.txt"), new byte[1234]);
        new File(root, "sub").mkdir();
        List<Object> entries = Collections.list(session.listCurrentDirectory());
        assertEquals(2, entries.size());
        FileEntry file = find(entries, "a.txt");
        assertEquals(1234L, file.getFilesize());
        assertFalse(file.isDirectory());
        long modified = new File(root, "a.txt").lastModified();
        assertTrue(Math.abs(file.getDate().getTime() - modified) < 2000L, file.getDate() + " vs " + new Date(modified));
        assertTrue(find(entries, "sub").isDirectory());
    }

    @Test
    void uploadsAndDownloadsTheSameBytes() throws Exception {
        byte[] data = randomBytes(200000);
        File source = local.resolve("source.bin").toFile();
        Files.write(source.toPath(), data);
        List<Object> events = new ArrayList<>();
        session.addTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileTransferListener.class}, (proxy, method, arguments) -> events.add(arguments[0])));
        session.uploadAs(source, "copy.bin");
        assertArrayEquals(data, Files.readAllBytes(new File(root, "copy.bin").toPath()));
        FileTransferProgressEvent last = (FileTransferProgressEvent) events.get(events.size() - 2);
        assertEquals(data.length, last.getBytes());
        assertEquals(data.length, last.getTotalBytes());
        assertEquals(data.length, ((FileTransferUploadEvent) events.get(events.size() - 1)).getSize());

        File fetched = session.download("copy.bin");
        assertEquals(new File(local.toFile(), "copy.bin"), fetched);
        assertArrayEquals(data, Files.readAllBytes(fetched.toPath()));
    }

    @Test
    void resumesADownloadAndAnUploadFromAnOffset() throws Exception {
        byte[] data = randomBytes(50000);
        Files.write(root.toPath().resolve("big.bin"), data);
        Files.write(local.resolve("big.bin"), Arrays.copyOf(data, 20000));
        session.resumeDownloadAt("big.bin", 20000L);
        assertArrayEquals(data, Files.readAllBytes(local.resolve("big.bin")));

        Files.write(root.toPath().resolve("up.bin"), Arrays.copyOf(data, 30000));
        session.uploadWithOffset(local.resolve("big.bin").toFile(), "up.bin", 30000L);
        assertArrayEquals(data, Files.readAllBytes(root.toPath().resolve("up.bin")));
    }

    @Test
    void streamsAFileFromAndToAnOffset() throws Exception {
        Path remote = root.toPath().resolve("s.txt");
        Files.write(remote, "0123456789".getBytes());
        try (InputStream in = session.openInputStream("s.txt", 4L)) {
            assertEquals("456789", new String(in.readAllBytes()));
        }
        try (OutputStream out = session.openOutputStream("s.txt", 6L, false)) {
            out.write("abc".getBytes());
        }
        long deadline = System.currentTimeMillis() + 10000L;
        while (!"012345abc".equals(new String(Files.readAllBytes(remote))) && System.currentTimeMillis() < deadline) {
            Thread.sleep(50L);
        }
        assertEquals("012345abc", new String(Files.readAllBytes(remote)));
    }

    @Test
    void uploadsAndDownloadsADirectoryTreeOverTwoThreads() throws Exception {
        Path tree = Files.createDirectories(local.resolve("up/tree/x/y"));
        Files.createDirectories(local.resolve("up/tree/empty"));
        Files.write(tree.resolve("c.bin"), randomBytes(30000));
        Files.write(local.resolve("up/tree/a.txt"), "a".getBytes());
        Files.write(local.resolve("up/tree/x/b.txt"), "bb".getBytes());
        Files.write(local.resolve("up/tree/x/d.txt"), "dd".getBytes());
        session.uploadWithOptionsRetry(local.resolve("up/tree").toFile(), 0, false, null, 2);
        assertEquals("/", session.getCurrentDirectory());
        assertSameTree(local.resolve("up/tree"), root.toPath().resolve("tree"));

        File down = Files.createDirectories(local.resolve("down")).toFile();
        session.changeLocalDirectory(down);
        session.connectWithRetry("tree", 0, false, 2);
        assertSameTree(local.resolve("up/tree"), down.toPath().resolve("tree"));
        assertEquals(down, session.getLocalDirectory());
    }

    @Test
    void removesADirectoryTree() throws Exception {
        Files.createDirectories(root.toPath().resolve("tree/x"));
        Files.write(root.toPath().resolve("tree/a.txt"), new byte[3]);
        Files.write(root.toPath().resolve("tree/x/b.txt"), new byte[3]);
        session.removeRemoteDirectory("tree");
        assertTrue(new File(root, "tree/x/b.txt").exists());
        assertFalse(new File(root, "tree/a.txt").exists());

        session.removeRemoteDirectory("tree", true);
        assertFalse(new File(root, "tree").exists());
        assertEquals("/", session.getCurrentDirectory());
    }

    @Test
    void makesRenamesDeletesAndChangesDirectory() throws Exception {
        session.makeRemoteDirectory("docs");
        assertTrue(new File(root, "docs").isDirectory());
        session.changeWorkingDirectory("docs");
        assertEquals("/docs/", session.getCurrentDirectory());
        session.uploadBytes("hello".getBytes(), session.getAbsolutePath() + "a.txt");
        session.renameFile3("a.txt", "b.txt");
        assertFalse(new File(root, "docs/a.txt").exists());
        assertEquals("hello", new String(Files.readAllBytes(root.toPath().resolve("docs/b.txt"))));
        session.deleteFile2("b.txt");
        assertFalse(new File(root, "docs/b.txt").exists());
        assertThrows(FileTransferException.class, () -> session.deleteFile2("b.txt"));
        session.changeToParentDirectory();
        assertEquals("/", session.getCurrentDirectory());
        assertThrows(FileTransferException.class, () -> session.changeWorkingDirectory("missing"));
        assertEquals("/", session.getCurrentDirectory());
        assertThrows(FileTransferException.class, () -> session.getFileCount("missing"));
        assertEquals("/", session.getCurrentDirectory());
    }

    @Test
    void aRefusedWriteIsAnAccessError() throws Exception {
        WebDavFileTransfer readOnly = open("http://127.0.0.1:" + http.getLocalPort() + "/ro/", PASSWORD);
        try {
            File source = local.resolve("x.txt").toFile();
            Files.write(source.toPath(), new byte[10]);
            assertThrows(FileTransferAccessException.class, () -> readOnly.uploadAs(source, "x.txt"));
        } finally {
            readOnly.close();
        }
    }

    @Test
    void trustsASelfSignedServerOnlyThroughItsTrustStore() throws Exception {
        Files.write(root.toPath().resolve("a.txt"), new byte[7]);
        String url = "https://127.0.0.1:" + https.getLocalPort() + "/dav/";
        assertThrows(FileTransferException.class, () -> open(url, PASSWORD));

        KeyStore trusted = KeyStore.getInstance("JKS");
        trusted.load(null, null);
        trusted.setCertificateEntry("server", certificate);
        WebDavFileTransfer secure = new WebDavFileTransfer(url, USER, PASSWORD);
        secure.setTrustStore(trusted);
        secure.login();
        try {
            assertEquals(7L, find(Collections.list(secure.listCurrentDirectory()), "a.txt").getFilesize());
        } finally {
            secure.close();
        }
    }

    private WebDavFileTransfer open(String url, String password) throws Exception {
        WebDavFileTransfer transfer = new WebDavFileTransfer(url, USER, password);
        transfer.changeLocalDirectory(local.toFile());
        transfer.login();
        return transfer;
    }

    private static FileEntry find(List<Object> entries, String name) {
        for (Object entry : entries) {
            if (((FileEntry) entry).getFilename().equals(name)) {
                return (FileEntry) entry;
            }
        }
        StringBuilder names = new StringBuilder();
        for (Object entry : entries) names.append('[').append(((FileEntry) entry).getFilename()).append(']');
        throw new AssertionError("no entry " + name + " in the listing " + names);
    }

    private static void assertSameTree(Path expected, Path actual) throws Exception {
        try (Stream<Path> paths = Files.walk(expected)) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path other = actual.resolve(expected.relativize(path).toString());
                assertEquals(Files.isDirectory(path), Files.isDirectory(other), other.toString());
                if (Files.isRegularFile(path)) {
                    assertArrayEquals(Files.readAllBytes(path), Files.readAllBytes(other), other.toString());
                }
            }
        }
    }

    private static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    // the tests also write to the served folders directly, so Tomcat must not cache them
    public static void addDav(Tomcat tomcat, String path, File directory, boolean readOnly) {
        Context context = tomcat.addContext(path, directory.getAbsolutePath());
        StandardRoot resources = new StandardRoot(context);
        resources.setCachingAllowed(false);
        context.setResources(resources);
        Wrapper servlet = Tomcat.addServlet(context, "webdav", new WebdavServlet());
        servlet.addInitParameter("readonly", "false");
        servlet.addInitParameter("allowPartialPut", "true");
        servlet.addInitParameter("listings", "true");
        context.addServletMappingDecoded("/*", "webdav");
        SecurityCollection all = new SecurityCollection();
        all.addPattern("/*");
        if (readOnly) {
            all.addOmittedMethod("PUT");
        }
        SecurityConstraint constraint = new SecurityConstraint();
        constraint.addAuthRole("dav");
        constraint.addCollection(all);
        context.addConstraint(constraint);
        if (readOnly) {
            // alice may read but not write: the server answers 403 Forbidden
            SecurityCollection writes = new SecurityCollection();
            writes.addPattern("/*");
            writes.addMethod("PUT");
            SecurityConstraint writers = new SecurityConstraint();
            writers.addAuthRole("writer");
            writers.addCollection(writes);
            context.addConstraint(writers);
            context.addSecurityRole("writer");
        }
        context.addSecurityRole("dav");
        LoginConfig login = new LoginConfig();
        login.setAuthMethod("BASIC");
        context.setLoginConfig(login);
        context.getPipeline().addValve(new BasicAuthenticator());
    }

    private static Connector secureConnector() throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        certificate = TlsEndpointTest.selfSigned(keys);
        KeyStore store = KeyStore.getInstance("JKS");
        store.load(null, null);
        store.setKeyEntry("server", keys.getPrivate(), "changeit".toCharArray(), new Certificate[]{certificate});

        Connector connector = new Connector();
        connector.setPort(0);
        connector.setProperty("address", "127.0.0.1");
        connector.setSecure(true);
        connector.setScheme("https");
        connector.setProperty("SSLEnabled", "true");
        SSLHostConfig ssl = new SSLHostConfig();
        SSLHostConfigCertificate key = new SSLHostConfigCertificate(ssl, SSLHostConfigCertificate.Type.RSA);
        key.setCertificateKeystore(store);
        key.setCertificateKeyAlias("server");
        key.setCertificateKeyPassword("changeit");
        ssl.addCertificate(key);
        connector.addSslHostConfig(ssl);
        return connector;
    }
}
