package com.elrorio.inet.stream.protocol.transfer;

import com.elrorio.c.stream.Codec;
import com.elrorio.inet.stream.protocol.transfer.channel.TransferOptions;
import com.elrorio.inet.stream2.MessageSink;
import com.elrorio.inet.stream2.SessionRegistry;
import com.elrorio.inet.stream2.StreamHandler;
import com.elrorio.inet.stream2.StreamSender;
import com.elrorio.inet.stream2.TransferTimer;
import com.elrorio.inet.stream2.WindowedSender;
import com.elrorio.inet.transfer.stream.control.message.model.Message2;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Timeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TransferSession implements MessageSink, SessionRegistry, Runnable {

    public static final String BUFFER_SIZE = "bufferSize";

    private static final int WINDOW_SIZE = 16;
    private static final int MAX_DATAGRAM = 65536;

    private final Codec<Message2> codec;
    private final Timeout receiveTimeout;
    private final Map<Integer, StreamHandler> handlers = new ConcurrentHashMap<Integer, StreamHandler>();
    private final Logger logger = Logger.getLogger(TransferSession.class.getName());
    private Properties settings = new Properties();
    private DatagramSocket socket;

    public TransferSession(Codec<Message2> codec, Timeout receiveTimeout) {
        this.codec = codec;
        this.receiveTimeout = receiveTimeout;
    }

    public void configure(Properties settings) {
        this.settings = settings;
    }

    /** Opens the socket on the address and starts taking datagrams. */
    public void setLocalAddress(InetSocketAddress address) throws IOException {
        socket = new DatagramSocket(address);
        String bufferSize = settings.getProperty(BUFFER_SIZE);
        if (bufferSize != null) {
            socket.setReceiveBufferSize(Integer.parseInt(bufferSize));
            socket.setSendBufferSize(Integer.parseInt(bufferSize));
        }
        Thread thread = new Thread(this, "transfer session " + address);
        thread.setDaemon(true);
        thread.start();
    }

    public StreamHandler receive(int id, OutputStream output, InetSocketAddress remoteAddress) {
        return new WindowedSender(id, output, remoteAddress, this, this, WINDOW_SIZE, receiveTimeout, true);
    }

    public StreamHandler send(int id, InputStream input, InetSocketAddress remoteAddress, TransferOptions options) {
        return new StreamSender(id, input, remoteAddress, this, this, options.queueSize, options.packetSize,
            options.chunkCount, options.idleTimeout, new TransferTimer(options.rate), options.waitForPeer);
    }

    public void close() {
        IoUtils.closeQuietly(socket);
    }

    public void send(Message2 message) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        codec.write(message, buffer);
        socket.send(new DatagramPacket(buffer.toByteArray(), buffer.size(), message.destination));
    }

    public void add(int id, StreamHandler handler) {
        handlers.put(id, handler);
    }

    public void remove(int id) {
        handlers.remove(id);
    }

    public void run() {
        byte[] buffer = new byte[MAX_DATAGRAM];
        while (!socket.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                socket.receive(packet);
                Message2 message = codec.read(new ByteArrayInputStream(buffer, 0, packet.getLength()));
                message.source = (InetSocketAddress) packet.getSocketAddress();
                StreamHandler handler = handlers.get(message.commandId);
                if (handler != null) {
                    handler.handleData(message);
                }
            } catch (IOException e) {
                if (!socket.isClosed()) {
                    logger.log(Level.FINE, "datagram dropped", e);
                }
            }
        }
    }
}
