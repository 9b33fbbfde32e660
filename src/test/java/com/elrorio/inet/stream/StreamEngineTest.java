package com.elrorio.inet.stream;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.message.codec.MessageCodecRegistry;
import com.elrorio.inet.stream.protocol.transfer.TransferSession;
import com.elrorio.inet.stream.protocol.transfer.channel.TransferOptions;
import com.elrorio.inet.stream2.StreamHandler;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.inet.transfer.stream.control.message.model.QuadIntBytesMessage;
import com.elrorio.util.Timeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Random;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout.ThreadMode;

class StreamEngineTest {

    private final AtomicInteger dataPackets = new AtomicInteger();
    private final AtomicInteger dropped = new AtomicInteger();
    private TransferSession senderSession;
    private TransferSession receiverSession;

    @AfterEach
    void closeSessions() {
        if (senderSession != null) {
            senderSession.close();
        }
        if (receiverSession != null) {
            receiverSession.close();
        }
    }

    @Test
    @org.junit.jupiter.api.Timeout(value = 60, threadMode = ThreadMode.SEPARATE_THREAD)
    void aStreamArrivesWholeThoughEverySeventhDataPacketIsLost() throws Exception {
        // every seventh data packet the sender puts out is lost, resent ones included
        senderSession = new TransferSession(MessageCodecRegistry.createDefault(), Timeout.seconds(10L)) {
            @Override
            public void send(Message2 message) throws IOException {
                if (message instanceof QuadIntBytesMessage && dataPackets.incrementAndGet() % 7 == 0) {
                    dropped.incrementAndGet();
                    return;
                }
                super.send(message);
            }
        };
        // the receiver gives up if the sender waits for its hello longer than a short while
        receiverSession = new TransferSession(MessageCodecRegistry.createDefault(), Timeout.seconds(2L));
        InetSocketAddress senderAddress = bind(senderSession);
        InetSocketAddress receiverAddress = bind(receiverSession);
        byte[] data = new byte[700001];
        new Random(7).nextBytes(data);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        AtomicLong progress = new AtomicLong();

        StreamHandler receiver = receiverSession.receive(3, received, senderAddress);
        CompletableFuture<Void> receiving = CompletableFuture.runAsync(() -> {
            try {
                receiver.start((handler, bytes) -> progress.set(bytes));
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        });
        TransferOptions options = new TransferOptions(8, 1400, 64, Timeout.seconds(10L), 0L, true);
        senderSession.send(3, new ByteArrayInputStream(data), receiverAddress, options).start((handler, bytes) -> { });
        receiving.get(30, TimeUnit.SECONDS);

        assertArrayEquals(data, received.toByteArray());
        assertEquals(data.length, progress.get());
        assertTrue(dropped.get() > 0);
    }

    @Test
    void aReceiverThatHearsNoSenderGivesUpAfterItsIdleTime() throws Exception {
        receiverSession = new TransferSession(MessageCodecRegistry.createDefault(), Timeout.millis(200L));
        bind(receiverSession);
        InetSocketAddress nobody = new InetSocketAddress(InetAddress.getLoopbackAddress(), 9);

        StreamHandler receiver = receiverSession.receive(4, new ByteArrayOutputStream(), nobody);

        assertThrows(InterruptedIOException.class, () -> receiver.start((handler, bytes) -> { }));
    }

    @Test
    @org.junit.jupiter.api.Timeout(value = 20, threadMode = ThreadMode.SEPARATE_THREAD)
    void aSenderWhoseSourceFailsEndsWithItsError() throws Exception {
        senderSession = new TransferSession(MessageCodecRegistry.createDefault(), Timeout.seconds(10L));
        bind(senderSession);
        InetSocketAddress nobody = new InetSocketAddress(InetAddress.getLoopbackAddress(), 9);
        InputStream failing = new InputStream() {
            @Override
            public int read() throws IOException {
                throw new IOException("disk gone");
            }
        };
        TransferOptions options = new TransferOptions(8, 1400, 64, Timeout.seconds(60L), 0L, false);

        IOException e = assertThrows(IOException.class,
            () -> senderSession.send(5, failing, nobody, options).start((handler, bytes) -> { }));
        assertEquals("disk gone", e.getMessage());
    }

    private static InetSocketAddress bind(TransferSession session) throws IOException {
        for (int attempt = 0; ; attempt++) {
            InetSocketAddress address = new InetSocketAddress(InetAddress.getLoopbackAddress(), 20000 + new Random().nextInt(40000));
            try {
                session.setLocalAddress(address);
                return address;
            } catch (IOException e) {
                if (attempt == 10) {
                    throw e;
                }
            }
        }
    }
}
