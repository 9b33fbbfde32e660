package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static com.elrorio.inet.ftp.FtpTestServer.content;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The facade, created behind its licence check with what its constructor would have set. */
class FtpClientTest {

    @TempDir
    File home;

    @TempDir
    File work;

    @TempDir
    File local;

    private FtpTestServer server;

    private FtpClient client;

    @BeforeEach
    void start() throws Exception {
        server = new FtpTestServer(home, work);
        client = FtpTestServer.facade(server.engine(FtpTestServer.PASSWORD));
        client.setBaseDir(local);
        client.abort(); // the facade's abort() opens the session and logs in
    }

    @AfterEach
    void stop() {
        client.clearSettings(); // QUIT
        server.stop();
    }

    private static byte[] read(File file) throws Exception {
        return Files.readAllBytes(file.toPath());
    }

    @Test
    void resumesPartialDownload() throws Exception {
        byte[] data = content(10_000, 7);
        Files.write(new File(home, "big.bin").toPath(), data);
        Files.write(new File(local, "big.bin").toPath(), Arrays.copyOf(data, 4000));

        client.downloadNamed("big.bin", 4000);
        assertArrayEquals(data, read(new File(local, "big.bin")));

        Files.write(new File(local, "gone.bin").toPath(), Arrays.copyOf(data, 4000)); // no longer on the server
        assertThrows(ListingException.class, () -> client.downloadNamed("gone.bin", 4000));
        assertArrayEquals(Arrays.copyOf(data, 4000), read(new File(local, "gone.bin")));
    }

    @Test
    void uploadsUnderTheGivenSuffixAndFiltersByTheGivenName() throws Exception {
        List<String> stored = new ArrayList<>();
        client.setLogger(new EventListenerAdapter() {
            @Override
            public void handleEvent(TransferStartEvent event) {
                stored.add(event.getName());
            }
        });
        File source = new File(work, "r.txt");
        Files.write(source.toPath(), content(500, 9));
        client.uploadInto("bak", source); // STOR r.txt.bak, then DELE r.txt and RNFR/RNTO to r.txt
        assertEquals(List.of("r.txt.bak"), stored);
        assertArrayEquals(content(500, 9), read(new File(home, "r.txt")));
        assertTrue(!new File(home, "r.txt.bak").exists());
        new File(home, "q.txt/in").mkdirs(); // the final name is a folder's, so the rename is refused
        File second = new File(work, "q.txt");
        Files.write(second.toPath(), content(50, 3));
        assertThrows(ListingException.class, () -> client.uploadInto("bak", second));

        Files.write(new File(home, "abc").toPath(), content(10, 1));
        List<?> listed = Collections.list(client.listFilteredFiles("abc"));
        assertEquals(1, listed.size());
        assertEquals("abc", ((FileEntry) listed.get(0)).getName());
        assertThrows(ListingException.class, () -> client.listFilteredFiles("*.txt")); // a regex, not a glob
    }

    @Test
    void refusesLocalNamesOutsideTheBaseDirectory() {
        assertThrows(ListingException.class, () -> client.download("../escape.bin"));
    }

    @Test
    void mirrorsRemoteTree() throws Exception {
        new File(home, "tree/sub").mkdirs();
        Files.write(new File(home, "tree/a.txt").toPath(), content(100, 3));
        Files.write(new File(home, "tree/sub/b.txt").toPath(), content(200, 5));

        client.mirrorDirectory("tree");
        assertArrayEquals(content(100, 3), read(new File(local, "tree/a.txt")));
        assertArrayEquals(content(200, 5), read(new File(local, "tree/sub/b.txt")));
        assertEquals("/", client.getWorkingDir());
    }

    @Test
    void uploadsLocalTree() throws Exception {
        File tree = new File(work, "up");
        new File(tree, "deep").mkdirs();
        Files.write(new File(tree, "x.txt").toPath(), content(300, 11));
        Files.write(new File(tree, "deep/y.txt").toPath(), content(400, 17));

        client.uploadDirectory(tree);
        assertArrayEquals(content(300, 11), read(new File(home, "up/x.txt")));
        assertArrayEquals(content(400, 17), read(new File(home, "up/deep/y.txt")));
        assertEquals("/", client.getWorkingDir());
    }
}
