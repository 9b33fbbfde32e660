package com.elrorio.filetransfer;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.elrorio.inet.ftp.FtpTestServer.content;
import static com.elrorio.inet.ftp.FtpTestServer.set;

import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.ftp.FtpTestServer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objenesis.ObjenesisStd;

/** FTP driven through FileTransferSession as the GUI drives it, the session made behind its licence check. */
class FtpTransferTest {

    @TempDir
    File home;

    @TempDir
    File work;

    @TempDir
    File local;

    private FtpTestServer server;

    private FileTransferSession session;

    private final List<String> events = Collections.synchronizedList(new ArrayList<>());

    @BeforeEach
    void start() throws Exception {
        server = new FtpTestServer(home, work);
        FtpClient client = FtpTestServer.facade(server.engine(FtpTestServer.PASSWORD));
        FtpTransfer transfer = new ObjenesisStd().newInstance(FtpTransfer.class);
        TransferEventAdapter handler = new TransferEventAdapter(transfer);
        set(FtpTransfer.class, transfer, "client", client);
        set(FtpTransfer.class, transfer, "eventHandler", handler);
        set(FtpTransfer.class, transfer, "listeners", new Vector());
        client.setLogger(handler);
        session = transfer;
        session.addTransferListener(new Recorder(events));
        session.login();
        session.changeLocalDirectory(local);
    }

    @AfterEach
    void stop() throws Exception {
        session.close();
        server.stop();
    }

    private Map<String, FileEntry> listing() throws FileTransferException {
        Map<String, FileEntry> entries = new HashMap<>();
        for (Object entry : Collections.list(session.listCurrentDirectory())) {
            entries.put(((FileEntry) entry).getFilename(), (FileEntry) entry);
        }
        return entries;
    }

    @Test
    void transfersListsRenamesAndDeletesWithEvents() throws Exception {
        byte[] data = content(70_000, 31);
        File source = new File(work, "data.bin");
        Files.write(source.toPath(), data);

        session.upload(source);
        session.makeRemoteDirectory("docs");
        Map<String, FileEntry> entries = listing();
        assertEquals(70_000L, entries.get("data.bin").getFilesize());
        assertFalse(entries.get("data.bin").isDirectory());
        assertTrue(entries.get("docs").isDirectory());
        assertTrue(entries.get("data.bin").getDate() != null);

        File copy = session.download("data.bin"); // downloads into the local directory
        assertEquals(new File(local, "data.bin"), copy);
        assertArrayEquals(data, Files.readAllBytes(copy.toPath()));

        session.renameFile3("data.bin", "docs/moved.bin");
        session.changeWorkingDirectory("docs");
        assertEquals("/docs", session.getCurrentDirectory());
        assertEquals(List.of("moved.bin"), new ArrayList<>(listing().keySet()));
        session.deleteFile2("moved.bin");
        session.changeToParentDirectory();
        session.removeRemoteDirectory("docs");
        assertEquals(Collections.emptyMap(), listing());

        assertTrue(events.contains("connected 127.0.0.1"), events::toString);
        assertTrue(events.contains("upload data.bin 70000"), events::toString);
        assertTrue(events.contains("download data.bin 70000"), events::toString);
        assertTrue(events.contains("progress upload 70000/70000"), events::toString);
        assertTrue(events.contains("progress download 70000/70000"), events::toString);
        assertTrue(events.contains("mkdir docs"), events::toString);
        assertTrue(events.contains("rename data.bin docs/moved.bin"), events::toString);
        assertTrue(events.contains("cd /docs"), events::toString);
        assertTrue(events.contains("delete moved.bin"), events::toString);
        assertTrue(events.contains("rmdir docs"), events::toString);
        assertTrue(events.contains("command CWD docs"), events::toString);
        assertTrue(events.contains("command PASS ****"), events::toString);
        assertTrue(events.stream().anyMatch(e -> e.startsWith("response 250")), events::toString);
    }

    @Test
    void serverRefusalsBecomeFileTransferExceptions() throws Exception {
        FileTransferException missing = assertThrows(FileTransferException.class, () -> session.deleteFile2("none.txt"));
        assertTrue(missing.getMessage().contains("450"), missing.getMessage());
        assertThrows(FileTransferException.class, () -> session.changeWorkingDirectory("nowhere"));
        assertThrows(FileTransferException.class, () -> session.download("none.txt"));
        session.close();
        assertTrue(events.contains("disconnected 127.0.0.1"), events::toString);
        session.login();
        assertEquals("/", session.getCurrentDirectory());
    }

    /** Writes each event as one short line. */
    static final class Recorder implements FileTransferListener {
        private final List<String> lines;

        Recorder(List<String> lines) {
            this.lines = lines;
        }

        public void changeDir(FileTransferChangeDirEvent e) {
            lines.add("cd " + e.getDirectory());
        }

        public void commandSent(FileTransferCommandEvent e) {
            lines.add("command " + e.getCommand());
        }

        public void connected(FileTransferConnectedEvent e) {
            lines.add("connected " + e.getHostname());
        }

        public void createDir(FileTransferCreateDirEvent e) {
            lines.add("mkdir " + e.getDirectory());
        }

        public void deleteDir(FileTransferDeleteDirEvent e) {
            lines.add("rmdir " + e.getDirectory());
        }

        public void deleteFile(FileTransferDeleteFileEvent e) {
            lines.add("delete " + e.getFile());
        }

        public void disconnected(FileTransferDisconnectedEvent e) {
            lines.add("disconnected " + e.getHostname());
        }

        public void download(FileTransferDownloadEvent e) {
            lines.add("download " + e.getFilename() + " " + e.getSize());
        }

        public void progress(FileTransferProgressEvent e) {
            String mode = e.getMode() == FileTransferProgressEvent.MODE_UPLOAD ? "upload" : "download";
            lines.add("progress " + mode + " " + e.getBytes() + "/" + e.getTotalBytes());
        }

        public void renameFile(FileTransferRenameFileEvent e) {
            lines.add("rename " + e.getOldFile() + " " + e.getNewFile());
        }

        public void responseReceived(FileTransferResponseEvent e) {
            lines.add("response " + e.getResponse());
        }

        public void upload(FileTransferUploadEvent e) {
            lines.add("upload " + e.getFilename() + " " + e.getSize());
        }
    }
}
