package com.elrorio.inet.sftp;

import com.elrorio.inet.sftp.v4.SftpFile4;
import com.elrorio.inet.ssh.auth.AuthenticationException;
import com.elrorio.inet.ssh.util.SshParameters;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Sftp facade over the project's SSH client against an in-JVM SFTP server on 127.0.0.1.
 */
class SftpTest {

    @TempDir
    Path remote;
    @TempDir
    Path local;

    private SftpTestServer server;
    private Sftp sftp;

    private Sftp connect(Integer onlyVersion) throws Exception {
        server = new SftpTestServer(remote, onlyVersion);
        sftp = new Sftp(new SshParameters("127.0.0.1", server.getPort(), SftpTestServer.USER, SftpTestServer.PASSWORD));
        sftp.setLocalDir(local.toFile());
        sftp.connect();
        return sftp;
    }

    @AfterEach
    void stop() throws Exception {
        if (sftp != null) {
            sftp.disconnect();
        }
        if (server != null) {
            server.close();
        }
    }

    private static byte[] randomBytes(int size) {
        final byte[] bytes = new byte[size];
        new Random(size).nextBytes(bytes);
        return bytes;
    }

    private static SftpFile first(Enumeration files) {
        return (SftpFile) files.nextElement();
    }

    @Test
    void negotiatesVersion4AndMovesFilesWithEqualBytes() throws Exception {
        connect(null);
        assertEquals("/", sftp.getDir());
        final byte[] data = randomBytes(300000);
        Files.write(local.resolve("up.bin"), data);
        sftp.setUploadBlockSize(8192);
        sftp.upload("up.bin");
        assertArrayEquals(data, Files.readAllBytes(remote.resolve("up.bin")));

        final SftpFile listed = first(sftp.getDirListing());
        assertTrue(listed instanceof SftpFile4, "version 4 files");
        assertEquals("up.bin", listed.getFilename());
        assertEquals(data.length, listed.getFilesize());
        assertFalse(listed.isDirectory());
        assertEquals(Files.getLastModifiedTime(remote.resolve("up.bin")).toMillis() / 1000, listed.getDate().getTime() / 1000);

        final File down = sftp.download("up.bin", "down.bin");
        assertArrayEquals(data, Files.readAllBytes(down.toPath()));
        final ByteArrayOutputStream streamed = new ByteArrayOutputStream();
        sftp.download(streamed, "/up.bin");
        assertArrayEquals(data, streamed.toByteArray());
    }

    @Test
    void refusedLoginLeavesItUnconnected() throws Exception {
        server = new SftpTestServer(remote, null);
        sftp = new Sftp(new SshParameters("127.0.0.1", server.getPort(), SftpTestServer.USER, "wrong"));
        final SftpException refused = assertThrows(SftpException.class, () -> sftp.connect());
        assertTrue(refused.getException() instanceof AuthenticationException, String.valueOf(refused.getException()));
        assertFalse(sftp.isConnected());
        assertThrows(SftpException.class, () -> sftp.getDirListing());
    }

    @Test
    void resumesAndAppends() throws Exception {
        connect(null);
        final byte[] data = randomBytes(50000);
        Files.write(remote.resolve("r.bin"), data);
        Files.write(local.resolve("r.bin"), Arrays.copyOf(data, 20000));
        sftp.resumeDownload("r.bin", 20000);
        assertArrayEquals(data, Files.readAllBytes(local.resolve("r.bin")));

        Files.write(remote.resolve("u.bin"), Arrays.copyOf(data, 12345));
        sftp.resumeUpload(local.resolve("r.bin").toFile(), "u.bin", 12345);
        assertArrayEquals(data, Files.readAllBytes(remote.resolve("u.bin")));

        sftp.upload(new byte[]{1, 2}, "u.bin", true);
        assertEquals(data.length + 2, sftp.getFilesize("u.bin"));
    }

    @Test
    void refusedDownloadLeavesTheLocalFile() throws Exception {
        connect(null);
        Files.write(remote.resolve(SftpTestServer.UNREADABLE), randomBytes(1000));
        final byte[] data = randomBytes(2000);
        Files.write(local.resolve(SftpTestServer.UNREADABLE), data);
        for (long offset : new long[]{512, 0}) {
            final RequestException refused = assertThrows(RequestException.class,
                () -> sftp.resumeDownload(SftpTestServer.UNREADABLE, offset));
            assertEquals(3, refused.getStatusCode(), refused.getMessage());
            assertArrayEquals(data, Files.readAllBytes(local.resolve(SftpTestServer.UNREADABLE)));
        }
    }

    @Test
    void managesDirectoriesAndFiles() throws Exception {
        connect(null);
        sftp.makeDirRecursive("a/b/c");
        assertTrue(Files.isDirectory(remote.resolve("a/b/c")));
        sftp.setDir("a/b");
        assertEquals("/a/b", sftp.getDir());
        sftp.upload(new byte[]{7}, "f");
        sftp.renameFile("f", "c/g");
        assertEquals(Collections.singletonList("g"), Collections.list(sftp.getNameListing("c")));
        sftp.setDirUp();
        assertEquals("/a", sftp.getDir());
        assertEquals(1, sftp.getRecursiveDirectoryFileCount("b"));
        sftp.deleteFile("b/c/g");
        sftp.deleteDir("b/c");
        assertFalse(sftp.isValidPath("b/c"));
        sftp.makeDir("b/d");
        sftp.upload(new byte[]{7}, "b/d/h");
        sftp.deleteDir("/a", true);
        assertFalse(Files.exists(remote.resolve("a")));
    }

    @Test
    void missingFileGivesTheStatusError() throws Exception {
        connect(null);
        final RequestException stat = assertThrows(RequestException.class, () -> sftp.getFilesize("nope"));
        assertEquals(2, stat.getStatusCode());
        final RequestException remove = assertThrows(RequestException.class, () -> sftp.deleteFile("nope"));
        assertTrue(remove.getMessage().startsWith("/nope: "), remove.getMessage());
        assertEquals(2, remove.getStatusCode());
        assertThrows(SftpException.class, () -> sftp.setDir("nope"));
        assertEquals("/", sftp.getDir());
    }

    @Test
    void fallsBackToVersion3() throws Exception {
        connect(3);
        Files.createDirectory(remote.resolve("target"));
        sftp.upload(new byte[]{1}, "target/t");
        Files.setLastModifiedTime(remote.resolve("target/t"), FileTime.fromMillis(1000000000000L));
        final SftpFile dir = first(sftp.getDirListing());
        assertFalse(dir instanceof SftpFile4, "version 3 files");
        assertTrue(dir.isDirectory());
        assertEquals(1000000000000L, sftp.getFileTimestamp("target/t").getTime());
    }

    @Test
    void asciiModeChangesLineEnds() throws Exception {
        connect(null);
        Files.write(local.resolve("t.txt"), "a\r\nb\rc\n".getBytes(StandardCharsets.US_ASCII));
        sftp.setAscii();
        sftp.upload("t.txt");
        assertEquals("a\nb\nc\n", new String(Files.readAllBytes(remote.resolve("t.txt")), StandardCharsets.US_ASCII));
        sftp.setLineTerminator("\r\n");
        sftp.download("t.txt", "back.txt");
        assertEquals("a\r\nb\r\nc\r\n", new String(Files.readAllBytes(local.resolve("back.txt")), StandardCharsets.US_ASCII));
    }

    @Test
    void movesTreesWithThreadsAndStopsWhenAborted() throws Exception {
        connect(null);
        final Path tree = Files.createDirectories(local.resolve("tree/sub"));
        Files.write(local.resolve("tree/one"), randomBytes(1000));
        Files.write(tree.resolve("two"), randomBytes(2000));
        sftp.uploadDir(local.resolve("tree").toFile(), 2, "/");
        assertEquals(3000, sftp.getRecursiveDirectorySize("tree"));

        final Path copy = Files.createDirectory(local.resolve("copy"));
        sftp.setLocalDir(copy.toFile());
        sftp.downloadDir("/tree", 2);
        assertArrayEquals(randomBytes(2000), Files.readAllBytes(copy.resolve("tree/sub/two")));
        final List paths = sftp.getRemoteFileList("/tree");
        Collections.sort(paths);
        assertEquals(Arrays.asList("/tree/one", "/tree/sub/two"), paths);

        sftp.abortDownloadThreads();
        assertThrows(SftpException.class, () -> sftp.download("tree/one"));
        sftp.reset();
        sftp.download("tree/one");
    }
}
