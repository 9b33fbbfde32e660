package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.elrorio.inet.ftp.FtpTestServer.content;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FtpClient2Test {

    @TempDir
    File home;

    @TempDir
    File work;

    private FtpTestServer server;

    private FtpClient2 ftp;

    @BeforeEach
    void start() throws Exception {
        server = new FtpTestServer(home, work);
        ftp = server.engine(FtpTestServer.PASSWORD);
    }

    @AfterEach
    void stop() {
        ftp.abort();
        server.stop();
    }

    private byte[] download(String name, long offset) throws ListingException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ftp.downloadStream(out, name, offset);
        return out.toByteArray();
    }

    private Map<String, FileEntry> byName(Vector entries) {
        Map<String, FileEntry> map = new HashMap<>();
        for (Object e : entries) {
            map.put(((FileEntry) e).getName(), (FileEntry) e);
        }
        return map;
    }

    @Test
    void logsInAndRefusesWrongPassword() throws Exception {
        ftp.openConnection();
        assertEquals("/", ftp.getCurrentDirectory());
        assertTrue(ftp.hasFeature("SIZE"));
        assertTrue(ftp.isAborted(), "NOOP answers on a live session");

        FtpClient2 intruder = server.engine("wrong");
        ListingException e = assertThrows(ListingException.class, intruder::openConnection);
        assertTrue(e.getMessage().startsWith("530"), e.getMessage());
        intruder.abort();
    }

    @Test
    void uploadsAndDownloadsEqualBytesInPassiveMode() throws Exception {
        ftp.openConnection();
        byte[] data = content(100_000, 31);
        ftp.uploadStreamOptions(new ByteArrayInputStream(data), "data.bin", false, 0, data.length, false);
        assertArrayEquals(data, Files.readAllBytes(new File(home, "data.bin").toPath()));
        assertEquals(data.length, ftp.getFileSize("data.bin"));
        assertArrayEquals(data, download("data.bin", 0));
    }

    @Test
    void transfersAndListsInActiveMode() throws Exception {
        ftp.openConnection();
        ftp.setAutoDetect(false);
        byte[] data = content(5000, 31);
        ftp.uploadStreamOptions(new ByteArrayInputStream(data), "active.bin", false, 0, data.length, false);
        assertArrayEquals(data, download("active.bin", 0));
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 1000, 5000), download("active.bin", 1000)); // REST, then RETR
        assertEquals(5000, byName(ftp.listFiles("")).get("active.bin").getSize());
    }

    @Test
    void resumesPartialDownloadAndAppendsUpload() throws Exception {
        ftp.openConnection();
        byte[] data = content(3000, 31);
        Files.write(new File(home, "part.bin").toPath(), data);
        byte[] rest = download("part.bin", 1000);
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 1000, 3000), rest);

        ftp.uploadStreamOptions(new ByteArrayInputStream(data, 0, 1000), "up.bin", false, 0, 1000, false);
        ftp.uploadStreamOptions(new ByteArrayInputStream(data, 1000, 2000), "up.bin", true, 0, 2000, false);
        assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));

        // resumed from a source whose skip stops at the end of its buffer
        data[2500] ^= 1;
        BufferedInputStream sniffed = new BufferedInputStream(new ByteArrayInputStream(data), 500);
        sniffed.mark(1);
        sniffed.read();
        sniffed.reset();
        ftp.uploadStreamOptions(sniffed, "up.bin", false, 1000, 3000, false);
        assertArrayEquals(data, Files.readAllBytes(new File(home, "up.bin").toPath()));
    }

    @Test
    void listsUnixAndMlsdEntries() throws Exception {
        Files.write(new File(home, "a.txt").toPath(), content(123, 31));
        new File(home, "sub").mkdir();
        ftp.openConnection();

        Map<String, FileEntry> unix = byName(ftp.listFiles(""));
        assertEquals(2, unix.size());
        assertEquals(123, unix.get("a.txt").getSize());
        assertFalse(unix.get("a.txt").isDirectory());
        assertTrue(unix.get("sub").isDirectory());
        assertTrue(unix.get("a.txt").getParser() instanceof UnixListingParser);

        Map<String, FileEntry> mlsd = byName(ftp.listFileInfos(""));
        assertEquals(123, mlsd.get("a.txt").getSize());
        assertFalse(mlsd.get("a.txt").isDirectory());
        assertTrue(mlsd.get("sub").isDirectory());
        assertEquals(1, ftp.searchFiles("", "a\\..*").size());
        assertEquals(2, ftp.listFileInfos(null).size()); // null is the current directory
        assertEquals(123, ftp.getFileInfo("a.txt").getSize()); // MLST
    }

    @Test
    void passiveRefusalPassesThroughAndUnreachableAddressFallsBack() throws Exception {
        ftp.openConnection();
        ListingException refused = assertThrows(ListingException.class, () -> download("missing.bin", 0));
        assertTrue(refused.getMessage().startsWith("550"), refused.getMessage());

        ftp.abort();
        server.stop();
        server = new FtpTestServer(home, work, null, false, null, "127.0.0.2"); // refused: nothing listens there
        ftp = server.engine(FtpTestServer.PASSWORD);
        assertThrows(ListingException.class, () -> ftp.setFilter("passive.example")); // not an address to override it
        ftp.openConnection();
        byte[] data = content(3000, 31);
        Files.write(new File(home, "f.bin").toPath(), data);
        assertArrayEquals(data, assertTimeoutPreemptively(Duration.ofSeconds(20), () -> download("f.bin", 0)));
    }

    @Test
    void errorRepliesBecomeExceptions() throws Exception {
        ftp.openConnection();
        ListingException transientError = assertThrows(ListingException.class, () -> ftp.deleteFile("missing.txt"));
        assertTrue(transientError.getMessage().startsWith("4"), transientError.getMessage());
        ListingException permanentError = assertThrows(ListingException.class, () -> ftp.changeDirectory("nowhere"));
        assertTrue(permanentError.getMessage().startsWith("5"), permanentError.getMessage());
        assertTrue(ftp.isAborted(), "the session survives an error reply");
    }

    @Test
    void deletesDirectoryTree() throws Exception {
        File tree = new File(home, "tree/inner");
        tree.mkdirs();
        Files.write(new File(tree, "f.txt").toPath(), content(5, 31));
        Files.write(new File(home, "tree/g.txt").toPath(), content(5, 31));
        ftp.openConnection();
        ftp.chmodFile("tree", true);
        assertFalse(new File(home, "tree").exists());
    }
}
