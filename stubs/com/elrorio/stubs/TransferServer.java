/*
 * Stand-in server for tests: no server of the accelerated transfer protocol can be had, so this small one
 * serves a folder to com.elrorio.inet.stream.FileTransferClient on 127.0.0.1. It speaks the control
 * messages of com.elrorio.inet.codec.messages.MessageCodec over TCP and moves file data with the
 * project's own com.elrorio.inet.stream2 engine over UDP, on the same port number as the control port.
 */
package com.elrorio.stubs;

import com.elrorio.inet.codec.messages.MessageCodec;
import com.elrorio.inet.message.codec.MessageCodecRegistry;
import com.elrorio.inet.stream.protocol.Defaults;
import com.elrorio.inet.stream.protocol.transfer.TransferSession;
import com.elrorio.inet.stream2.ProgressListener;
import com.elrorio.inet.stream2.StreamHandler;
import com.elrorio.inet.transfer.protocol.Header;
import com.elrorio.inet.transfer.protocol.RecordType;
import com.elrorio.inet.transfer.protocol.message.BytesMessage;
import com.elrorio.inet.transfer.protocol.message.CountMessage;
import com.elrorio.inet.transfer.protocol.message.CountMessage2;
import com.elrorio.inet.transfer.protocol.message.EmptyMessage;
import com.elrorio.inet.transfer.protocol.message.EmptyMessage2;
import com.elrorio.inet.transfer.protocol.message.ExtendedMessage;
import com.elrorio.inet.transfer.protocol.message.FlagMessage;
import com.elrorio.inet.transfer.protocol.message.FlagMessage2;
import com.elrorio.inet.transfer.protocol.message.HeaderMessage;
import com.elrorio.inet.transfer.protocol.message.IntMessage;
import com.elrorio.inet.transfer.protocol.message.IntMessage2;
import com.elrorio.inet.transfer.protocol.message.LongMessage;
import com.elrorio.inet.transfer.protocol.message.Message2;
import com.elrorio.inet.transfer.protocol.message.NoticeMessage;
import com.elrorio.inet.transfer.protocol.message.PrefixMessage;
import com.elrorio.inet.transfer.protocol.message.RecordListMessage;
import com.elrorio.inet.transfer.protocol.message.ReplyMessage;
import com.elrorio.inet.transfer.protocol.message.SequenceMessage;
import com.elrorio.inet.transfer.protocol.message.SuffixTextMessage;
import com.elrorio.inet.transfer.protocol.message.TextMessageWrapper;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Timeout;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class TransferServer implements Closeable, Runnable {

    private static final int VERSION = 2;

    private static final ProgressListener NO_PROGRESS = new ProgressListener() {
        public void onProgress(StreamHandler handler, long bytes) {
        }
    };

    private final File root;
    private final ServerSocket serverSocket;
    private final TransferSession session;
    private final AtomicInteger streamIds = new AtomicInteger();

    public TransferServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        serverSocket = new ServerSocket(0, 50, loopback);
        session = new TransferSession(MessageCodecRegistry.createDefault(), Timeout.seconds(30L));
        try {
            session.setLocalAddress(new InetSocketAddress(loopback, serverSocket.getLocalPort()));
        } catch (IOException e) {
            IoUtils.closeQuietly(serverSocket);
            throw e;
        }
        Thread thread = new Thread(this, "transfer server");
        thread.setDaemon(true);
        thread.start();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void close() {
        IoUtils.closeQuietly(serverSocket);
        session.close();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        serve(socket);
                    }
                }, "transfer server connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        MessageCodec codec = MessageCodec.createDefault();
        InetSocketAddress client = (InetSocketAddress) socket.getRemoteSocketAddress();
        try {
            InputStream input = new BufferedInputStream(socket.getInputStream());
            OutputStream output = new BufferedOutputStream(socket.getOutputStream());
            while (true) {
                Message2 request = codec.read(input);
                if (request instanceof EmptyMessage2) {
                    return;
                }
                Message2 reply;
                try {
                    reply = answer(request, codec, output, client);
                } catch (IOException e) {
                    reply = new HeaderMessage(String.valueOf(e.getMessage()));
                }
                codec.write(reply, output);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            IoUtils.closeQuietly(socket);
        }
    }

    // For a transfer, the reply that follows the stream.
    private Message2 answer(Message2 request, MessageCodec codec, OutputStream output, InetSocketAddress client) throws IOException {
        if (request instanceof CountMessage) {
            return new CountMessage2(VERSION);
        }
        if (request instanceof SuffixTextMessage) {
            return new FlagMessage(header(existing(((SuffixTextMessage) request).value)));
        }
        if (request instanceof SequenceMessage) {
            File[] files = existing(((SequenceMessage) request).value).listFiles();
            if (files == null) {
                throw new IOException("not a folder");
            }
            List<Header> records = new ArrayList<Header>();
            for (File file : files) {
                records.add(header(file));
            }
            return new RecordListMessage(records);
        }
        if (request instanceof PrefixMessage) {
            return new BytesMessage(Files.readAllBytes(existing(((PrefixMessage) request).value).toPath()));
        }
        if (request instanceof TextMessageWrapper) {
            return done(existing(((TextMessageWrapper) request).text).delete(), "cannot delete");
        }
        if (request instanceof ReplyMessage) {
            ReplyMessage rename = (ReplyMessage) request;
            return done(existing(rename.code).renameTo(resolve(rename.description)), "cannot rename");
        }
        if (request instanceof FlagMessage2) {
            FlagMessage2 readOnly = (FlagMessage2) request;
            return done(existing(readOnly.username).setWritable(!readOnly.auth), "cannot change");
        }
        if (request instanceof LongMessage) {
            LongMessage time = (LongMessage) request;
            return done(existing(time.username).setLastModified(time.size), "cannot set time");
        }
        if (request instanceof ExtendedMessage) {
            return download((ExtendedMessage) request, codec, output, client);
        }
        if (request instanceof NoticeMessage) {
            return upload((NoticeMessage) request, codec, output, client);
        }
        throw new IOException("request not supported: " + request.getClass().getSimpleName());
    }

    private Message2 download(ExtendedMessage request, MessageCodec codec, OutputStream output, InetSocketAddress client) throws IOException {
        InputStream data = new FileInputStream(existing(request.sequence));
        try {
            data.skip(request.count);
            if (request.error) {
                data = Defaults.compressor.wrapInput(data);
            }
            int id = streamIds.incrementAndGet();
            codec.write(new IntMessage(id), output);
            session.send(id, data, client, Defaults.transferOptionsFactory.createActive(request.duration)).start(NO_PROGRESS);
            return new EmptyMessage();
        } finally {
            IoUtils.closeQuietly(data);
        }
    }

    private Message2 upload(NoticeMessage request, MessageCodec codec, OutputStream output, InetSocketAddress client) throws IOException {
        File file = resolve(request.sequence);
        RandomAccessFile truncate = new RandomAccessFile(file, "rw");
        try {
            truncate.setLength(request.count);
        } finally {
            IoUtils.closeQuietly(truncate);
        }
        OutputStream data = new FileOutputStream(file, true);
        if (request.trigger) {
            data = Defaults.compressor.wrapOutput(data);
        }
        int id = streamIds.incrementAndGet();
        codec.write(new IntMessage2(id), output);
        session.receive(id, data, client).start(NO_PROGRESS);
        return new EmptyMessage();
    }

    private static Message2 done(boolean success, String failure) throws IOException {
        if (!success) {
            throw new IOException(failure);
        }
        return new EmptyMessage();
    }

    private static Header header(File file) {
        RecordType type = file.isDirectory() ? RecordType.DIRECTORY : RecordType.FILE;
        return new Header(file.getName(), type, !file.canWrite(), file.isHidden(), file.lastModified(), file.length());
    }

    private File existing(String path) throws IOException {
        File file = resolve(path);
        if (!file.exists()) {
            throw new IOException("no such file: " + path);
        }
        return file;
    }

    private File resolve(String path) {
        return new File(root, path);
    }
}
