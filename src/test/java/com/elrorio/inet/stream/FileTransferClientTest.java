package com.elrorio.inet.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.c.stream.Channel2;
import com.elrorio.inet.stream.protocol.Connector;
import com.elrorio.inet.stream.protocol.Negotiator;
import com.elrorio.inet.stream.protocol.Pool;
import com.elrorio.inet.stream.protocol.ProtocolOptions;
import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.transfer.protocol.RecordType;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.stubs.TransferServer;
import com.elrorio.util.Duration;
import com.elrorio.util.net.ProxySettings;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;
import java.util.logging.Logger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileTransferClientTest {

    @TempDir
    Path root;

    private TransferServer server;
    private FileTransferClient client;

    @BeforeEach
    void connect() throws IOException {
        server = new TransferServer(root.toFile());
        client = FileTransferClient.create(new Connector("127.0.0.1", server.getPort(), 5000), new Negotiator(),
            new ProtocolOptions(), new Pool<Channel2<Message2>>(), "127.0.0.1", server.getPort(),
            Logger.getLogger(getClass().getName()), Duration.ofSeconds(10), Duration.ofSeconds(10), false,
            new ProxySettings(Proxy.NO_PROXY, Collections.emptyMap()));
        client.connect();
    }

    @AfterEach
    void disconnect() {
        client.disconnect();
        server.close();
    }

    @Test
    void listsAndStatsTheServedFolder() throws IOException {
        Files.write(root.resolve("a.txt"), new byte[] {1, 2, 3});
        Files.createDirectory(root.resolve("sub"));

        List<Header> records = client.listFiles("/");
        Header file = client.getFileInfo("a.txt");

        assertEquals(2, records.size());
        assertEquals(RecordType.FILE, file.type);
        assertEquals(3L, file.size);
        assertEquals(root.resolve("a.txt").toFile().lastModified(), file.timestamp);
        assertEquals(RecordType.DIRECTORY, client.getFileInfo("sub").type);
    }

    @Test
    void downloadsAndUploadsThroughTheDatagramStream() throws IOException {
        byte[] content = new byte[300000];
        new Random(3).nextBytes(content);
        AtomicLong progress = new AtomicLong();

        client.upload(new ByteArrayInputStream(content), "up.bin", 0L, false, progress::set);
        ByteArrayOutputStream downloaded = new ByteArrayOutputStream();
        client.download("up.bin", 0L, downloaded, false, bytes -> { });

        assertArrayEquals(content, Files.readAllBytes(root.resolve("up.bin")));
        assertArrayEquals(content, downloaded.toByteArray());
        assertTrue(progress.get() > 0L);
    }

    @Test
    void aDownloadOrUploadStreamClosedLeavesTheConnectionReadyForTheNextRequest() throws IOException {
        byte[] content = new byte[100000];
        new Random(5).nextBytes(content);
        Files.write(root.resolve("s.bin"), content);

        InputStream down = client.openDownloadStream("s.bin", 0L, false);
        byte[] received = new byte[content.length];
        new DataInputStream(down).readFully(received);
        assertArrayEquals(content, received);
        down.close();
        assertEquals(1, client.listFiles("/").size());

        OutputStream up = client.openUploadStream("u.bin", 0L, false);
        up.write(content);
        up.close();
        assertArrayEquals(content, Files.readAllBytes(root.resolve("u.bin")));
        assertEquals(2, client.listFiles("/").size());
    }

    @Test
    void renamesSetsTheTimeAndDeletes() throws IOException {
        Files.write(root.resolve("old"), new byte[] {7});

        client.rename("old", "new");
        client.setTimestamp("new", 1000000000000L);
        File renamed = root.resolve("new").toFile();
        assertEquals(1000000000000L, renamed.lastModified());
        client.deleteFile("new");

        assertFalse(renamed.exists());
        assertFalse(root.resolve("old").toFile().exists());
    }

    @Test
    void aRefusedRequestThrowsTheServersReasonAndTheConnectionGoesOn() throws IOException {
        StreamIOException refused = assertThrows(StreamIOException.class, () -> client.getFileInfo("missing"));

        assertEquals("no such file: missing", refused.detail);
        assertEquals(0, client.listFiles("/").size());
    }
}
