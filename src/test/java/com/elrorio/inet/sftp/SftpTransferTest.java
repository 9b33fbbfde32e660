package com.elrorio.inet.sftp;

import com.elrorio.filetransfer.FileEntry;
import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.FileTransferListener;
import com.elrorio.filetransfer.FileTransferSession;
import com.elrorio.filetransfer.SftpTransfer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * SftpTransfer driven as the program's window drives a FileTransferSession, with its scrambled method names.
 */
class SftpTransferTest {

    @TempDir
    Path remote;
    @TempDir
    Path local;

    @Test
    void connectsTransfersAndReportsEvents() throws Exception {
        try (SftpTestServer server = new SftpTestServer(remote, null)) {
            final FileTransferSession session = new SftpTransfer("", "", "");
            final List events = Collections.synchronizedList(new ArrayList());
            session.addTransferListener((FileTransferListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{FileTransferListener.class}, (proxy, method, args) -> events.add(method.getName())));
            session.setHost("127.0.0.1");
            session.setUserName(SftpTestServer.USER);
            session.setPassword(SftpTestServer.PASSWORD);
            session.setPort(server.getPort());
            session.changeLocalDirectory(local.toFile());
            session.login();

            final byte[] data = new byte[70000];
            data[12345] = 9;
            Files.write(local.resolve("a.bin"), data);
            session.uploadAs(local.resolve("a.bin").toFile(), "b.bin");
            final FileEntry entry = (FileEntry) session.listCurrentDirectory().nextElement();
            assertEquals("b.bin", entry.getFilename());
            assertEquals(data.length, entry.getFilesize());
            assertArrayEquals(data, Files.readAllBytes(session.resolveFile("b.bin", "c.bin").toPath()));
            assertThrows(FileTransferException.class, () -> session.changeWorkingDirectory("nowhere"));
            Files.write(local.resolve("kept.txt"), new byte[27]);
            assertThrows(FileTransferException.class, () -> session.download("kept.txt")); // no such remote file
            assertEquals(27, Files.size(local.resolve("kept.txt")));
            session.close();

            assertEquals("connected", events.get(0));
            assertEquals("disconnected", events.get(events.size() - 1));
            assertTrue(events.contains("upload") && events.contains("download") && events.contains("progress"), events.toString());
        }
    }
}
