package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.amazonaws.ClientConfiguration;
import com.amazonaws.Protocol;
import com.elrorio.util.Backoff;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** S3 driven through FileTransferSession as the GUI drives it, against S3Proxy (in-memory store) on 127.0.0.1. */
class S3TransferTest {

    private static final String ACCESS_KEY = "access";
    private static final String SECRET_KEY = "secret";

    static {
        System.setProperty("aws.java.v1.disableDeprecationAnnouncement", "true");
    }

    @TempDir
    File work;

    @TempDir
    File local;

    private BlobStoreContext store;

    private S3Proxy server;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        store = ContextBuilder.newBuilder("transient").credentials(ACCESS_KEY, SECRET_KEY).build(BlobStoreContext.class);
        server = S3Proxy.builder().blobStore(store.getBlobStore()).endpoint(URI.create("http://127.0.0.1:0"))
                .awsAuthentication(AuthenticationType.AWS_V2_OR_V4, ACCESS_KEY, SECRET_KEY).build();
        server.start();
        while (!"STARTED".equals(server.getState())) {
            Thread.sleep(10);
        }
    }

    @AfterEach
    void stop() throws Exception {
        server.stop();
        store.close();
    }

    /** Made and set up as the S3 factory and TransferThread do, then logged in. */
    private FileTransferSession login(String secretKey) throws FileTransferException {
        ClientConfiguration configuration = new ClientConfiguration();
        configuration.setProtocol(Protocol.HTTP);
        configuration.setMaxErrorRetry(0);
        FileTransferSession session = new S3Transfer(ACCESS_KEY, secretKey, configuration, false);
        session.addTransferListener(new FtpTransferTest.Recorder(events));
        session.setHost("127.0.0.1");
        session.setPort(server.getPort());
        session.changeLocalDirectory(local);
        session.login();
        return session;
    }

    private static Map<String, FileEntry> listing(FileTransferSession session) throws FileTransferException {
        Map<String, FileEntry> entries = new TreeMap<>();
        for (Object entry : Collections.list(session.listCurrentDirectory())) {
            entries.put(((FileEntry) entry).getFilename(), (FileEntry) entry);
        }
        return entries;
    }

    @Test
    void managesBucketsAndObjects() throws Exception {
        FileTransferSession session = login(SECRET_KEY);
        assertEquals(Collections.emptyMap(), listing(session));
        session.makeRemoteDirectory("photos"); // a bucket at the root
        assertTrue(listing(session).get("photos").isDirectory());

        session.changeWorkingDirectory("photos");
        assertEquals("/photos", session.getCurrentDirectory());
        byte[] data = new byte[300_000];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 7 + i / 1000);
        }
        File source = new File(work, "cat.jpg");
        Files.write(source.toPath(), data);
        session.upload(source);
        session.makeRemoteDirectory("2024");
        session.uploadAs(source, "2024/dog.jpg");

        Map<String, FileEntry> entries = listing(session);
        assertEquals(List.of("2024", "cat.jpg"), new ArrayList<>(entries.keySet()));
        assertTrue(entries.get("2024").isDirectory());
        assertEquals(300_000L, entries.get("cat.jpg").getFilesize());
        assertTrue(session.verifyTransfer(source, "cat.jpg"));

        File copy = session.download("cat.jpg");
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));
        ByteArrayOutputStream tail = new ByteArrayOutputStream();
        session.openInputStream("/photos/2024/dog.jpg", 299_990L).transferTo(tail);
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 299_990, 300_000), tail.toByteArray());

        session.renameFile3("cat.jpg", "2024/cat.jpg"); // copy + delete
        session.changeWorkingDirectory("2024");
        assertEquals(List.of("cat.jpg", "dog.jpg"), new ArrayList<>(listing(session).keySet()));
        session.deleteFile2("cat.jpg");
        session.deleteFile2("dog.jpg");
        session.changeToParentDirectory();
        session.removeRemoteDirectory("2024"); // removes the empty directory
        assertEquals(Collections.emptyMap(), listing(session));
        session.changeToParentDirectory();
        session.removeRemoteDirectory("photos"); // removes the empty bucket
        assertEquals(Collections.emptyMap(), listing(session));
        session.close();

        assertTrue(events.contains("connected 127.0.0.1"), events::toString);
        assertTrue(events.contains("mkdir photos"), events::toString);
        assertTrue(events.contains("cd /photos"), events::toString);
        assertTrue(events.contains("upload cat.jpg 300000"), events::toString);
        assertTrue(events.contains("progress upload 300000/300000"), events::toString);
        assertTrue(events.contains("download cat.jpg 300000"), events::toString);
        assertTrue(events.contains("progress download 300000/300000"), events::toString);
        assertTrue(events.contains("rename cat.jpg 2024/cat.jpg"), events::toString);
        assertTrue(events.contains("delete dog.jpg"), events::toString);
        assertTrue(events.contains("rmdir 2024"), events::toString);
        assertTrue(events.contains("disconnected 127.0.0.1"), events::toString);
    }

    @Test
    void uploadsAFolderUnderItsOwnName() throws Exception {
        FileTransferSession session = login(SECRET_KEY);
        session.makeRemoteDirectory("site");
        session.changeWorkingDirectory("site");
        File folder = new File(work, "pages");
        new File(folder, "css").mkdirs();
        Files.write(new File(folder, "css/a.css").toPath(), new byte[]{1});
        session.uploadWithOptionsRetry(folder, 0, false, null, 2); // as TransferWorker with threads 2: no upload suffix
        assertTrue(store.getBlobStore().blobExists("site", "pages/css/a.css"));
    }

    @Test
    void stopEndsAFolderUploadAndDownload() throws Exception {
        FileTransferSession session = login(SECRET_KEY);
        session.addTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{FileTransferListener.class}, (proxy, method, arguments) -> {
                    if (method.getName().equals("upload")) {
                        session.abortUploads(); // as TransferWorker.startTransfer for a folder
                    } else if (method.getName().equals("download")) {
                        session.abortDownloads(); // as FileTransferWorker.beginTransfer for a folder
                    }
                    return null;
                }));
        session.makeRemoteDirectory("box");
        session.changeWorkingDirectory("box");
        File folder = new File(work, "many");
        folder.mkdirs();
        for (int i = 0; i < 4; i++) {
            Files.write(new File(folder, "f" + i).toPath(), new byte[]{(byte) i});
        }
        session.uploadWithOptions(folder, 0, false, null);
        assertEquals(1, Collections.list(session.listDirectories("many")).size());

        session.resetCancelled(); // as the worker does before each row
        for (int i = 0; i < 4; i++) {
            session.uploadBytes(new byte[]{(byte) i}, "many/f" + i);
        }
        session.resetCancelled();
        session.downloadDirectory("many");
        assertEquals(1, new File(local, "many").list().length);
    }

    @Test
    void downloadTaskVerifiesAndRetries() throws Exception {
        FileTransferSession session = login(SECRET_KEY);
        session.makeRemoteDirectory("reports");
        session.uploadBytes(new byte[]{5, 6, 7, 8}, "/reports/q1.bin");
        Date stored = session.getModifiedDate("/reports/q1.bin");
        session.close();

        List<FileTransferTask> completed = new ArrayList<>();
        Backoff noWait = () -> 0L;
        File target = new File(local, "q1.bin");
        new FileTransferTask(session, List.of("/reports"), target, true, true, 3, noWait, completed::add).call();
        assertArrayEquals(new byte[]{5, 6, 7, 8}, Files.readAllBytes(target.toPath()));
        assertEquals(stored.getTime(), target.lastModified());
        assertFalse(session.isSessionOpen()); // each attempt ends with a logout
        assertEquals(1, completed.size());

        events.clear();
        FileTransferTask missing = new FileTransferTask(session, List.of("/reports"), new File(local, "q2.bin"),
                false, false, 3, noWait, completed::add);
        assertThrows(FileTransferException.class, missing::call);
        assertEquals(3, events.stream().filter(e -> e.startsWith("connected")).count()); // three attempts
        assertEquals(2, completed.size());
    }

    @Test
    void refusesWhatS3CannotDo() throws Exception {
        assertThrows(FileTransferException.class, () -> login("wrong"));
        assertFalse(events.contains("connected 127.0.0.1"));

        FileTransferSession session = login(SECRET_KEY);
        session.makeRemoteDirectory("album");
        session.makeRemoteDirectory("backup");
        assertThrows(FileTransferException.class, () -> session.changeWorkingDirectory("/cards"));
        assertThrows(FileTransferException.class, () -> session.changeWorkingDirectory("/album/none"));
        assertEquals("/", session.getCurrentDirectory());
        assertThrows(FileTransferException.class, () -> session.upload(new File(work, "x"))); // no bucket at the root

        session.changeWorkingDirectory("/album");
        session.uploadBytes(new byte[]{1, 2, 3}, "d/x.bin");
        assertThrows(FileTransferException.class, () -> session.removeRemoteDirectory("d")); // not empty
        assertThrows(FileTransferException.class, () -> session.renameFile3("d/x.bin", "/backup/x.bin"));
        assertThrows(FileTransferException.class, () -> session.uploadFileMode(new File(work, "x"), true));
        assertThrows(FileTransferException.class, () -> session.download("missing.bin"));
        session.removeRemoteDirectory("d", true); // removes everything below
        assertEquals(Collections.emptyMap(), listing(session));
        session.uploadBytes(new byte[]{4}, "e/y.bin");
        session.changeToParentDirectory();
        session.downloadDirectory("album"); // a bucket row: downloaded whole
        assertArrayEquals(new byte[]{4}, Files.readAllBytes(new File(local, "album/e/y.bin").toPath()));
        session.removeRemoteDirectory("album", true); // a bucket row: emptied, then removed
        assertEquals(List.of("backup"), new ArrayList<>(listing(session).keySet()));
        session.close();
        assertThrows(FileTransferException.class, () -> session.listCurrentDirectory());
    }
}
