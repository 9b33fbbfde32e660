package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.connection.ConnectionParameters;
import com.elrorio.inet.j.SocketFactory;
import com.elrorio.inet.ssh.transport.kex.KeyExchange;
import com.elrorio.inet.ssh.transport.keyformat.KeyFormat;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.HostKeyVerifier;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.Mac;

public class Transport implements TransportMessageDispatcher {

    public static final String CLIENT_VERSION = "SSH-2.0-Elrorio_1.0";
    private static final int MSG_DISCONNECT = 1;
    private static final int MSG_DEBUG = 4;
    private static final int MAX_PACKET = 256 * 1024;

    private final Socket socket;
    private final DataInputStream in;
    private final OutputStream out;
    private final HostKeyVerifier hostKeyVerifier;
    private final AlgorithmFactory factory = new AlgorithmFactory();
    private final Map<Integer, Class> messageClasses = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Object sendLock = new Object();
    private final Object receiveLock = new Object();

    private String serverVersion;
    private AlgorithmSuite currentSuite;
    private byte[] sessionId;
    private volatile boolean exchanging;
    private volatile boolean closed;

    private Cipher encipher;
    private Cipher decipher;
    private Mac outMac;
    private Mac inMac;
    private int outBlockSize = 8;
    private int inBlockSize = 8;
    private int outSequence;
    private int inSequence;

    public Transport(SshParameters parameters) throws IOException {
        ConnectionParameters connection = parameters.getConnectionParameters();
        int timeout = (int) connection.getConnectionTimeout();
        if (connection.getProxyHost() != null && connection.getProxyHost().length() > 0)
            socket = SocketFactory.createProxySocket(connection.getHostname(), connection.getPort(), timeout,
                    connection.getProxyHost(), connection.getProxyPort(), connection.getProxyUserId(),
                    connection.getProxyPassword(), connection.getProxyType());
        else
            socket = SocketFactory.createSocket(connection.getHostname(), connection.getPort(), timeout);
        socket.setSoTimeout((int) connection.getReadingTimeout());
        socket.setTcpNoDelay(connection.isTcpNoDelay());
        if (connection.getTrafficClass() >= 0)
            socket.setTrafficClass(connection.getTrafficClass());
        in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
        out = new BufferedOutputStream(socket.getOutputStream());
        hostKeyVerifier = parameters.getHostKeyVerifier();

        registerMessage(SshMsgIgnore.TYPE, SshMsgIgnore.class);
        registerMessage(SshMsgUnimplemented.TYPE, SshMsgUnimplemented.class);
        registerMessage(SshMsgServiceRequest.TYPE, SshMsgServiceRequest.class);
        registerMessage(SshMsgServiceAccept.TYPE, SshMsgServiceAccept.class);
        registerMessage(SshMsgKexInit.TYPE, SshMsgKexInit.class);
        registerMessage(SshMsgNewKeys.TYPE, SshMsgNewKeys.class);
        try {
            exchangeVersions();
            exchangeKeys(null);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    public void registerMessage(int type, Class messageClass) {
        synchronized (messageClasses) {
            messageClasses.put(Integer.valueOf(type), messageClass);
        }
    }

    public HostKeyVerifier getHostKeyVerifier() {
        return hostKeyVerifier;
    }

    public Socket getSocket() {
        return socket;
    }

    public AlgorithmSuite getCurrentSuite() {
        return currentSuite;
    }

    public String getClientVersion() {
        return CLIENT_VERSION;
    }

    public String getServerVersion() {
        return serverVersion;
    }

    public byte[] getSessionId() {
        return sessionId;
    }

    public boolean isClosed() {
        return closed;
    }

    public void requestService(String serviceName) throws IOException {
        sendMessage(new SshMsgServiceRequest(serviceName));
        Message reply = receiveMessage();
        if (!(reply instanceof SshMsgServiceAccept) || !serviceName.equals(((SshMsgServiceAccept) reply).getServiceName()))
            throw new TransportException("Service " + serviceName + " refused: " + reply);
    }

    /** Messages of the layers above (types 50 and up) wait while a key exchange runs. */
    public void sendMessage(Message message) throws IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        message.writeTo(payload);
        synchronized (sendLock) {
            try {
                while (exchanging && message.getType() >= 50)
                    sendLock.wait();
            } catch (InterruptedException e) {
                throw new TransportException(e);
            }
            writePacket(payload.toByteArray());
        }
    }

    public Message receiveMessage() throws IOException {
        synchronized (receiveLock) {
            while (true) {
                byte[] payload = readPacket();
                int type = payload[0] & 0xff;
                InputStream data = new ByteArrayInputStream(payload, 1, payload.length - 1);
                if (type == MSG_DISCONNECT) {
                    SshUint32.readLongFrom(data);
                    String description = SshString.readValue(data, "UTF-8");
                    close();
                    throw new TransportException("Disconnected by server: " + description);
                }
                if (type == MSG_DEBUG)
                    continue;
                Class messageClass;
                synchronized (messageClasses) {
                    messageClass = messageClasses.get(Integer.valueOf(type));
                }
                Message message;
                if (messageClass == null) {
                    byte[] rest = new byte[payload.length - 1];
                    System.arraycopy(payload, 1, rest, 0, rest.length);
                    message = new SshMsgUnknown(type, rest);
                } else {
                    message = Message.readFrom(data, messageClass);
                }
                if (message instanceof TransportDispatchable && ((TransportDispatchable) message).accept(this))
                    continue;
                if (message instanceof SshMsgUnimplemented)
                    continue;
                if (message instanceof SshMsgKexInit && !exchanging) {
                    exchangeKeys((SshMsgKexInit) message);
                    continue;
                }
                return message;
            }
        }
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        return true;
    }

    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        return false;
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    private void exchangeVersions() throws IOException {
        out.write((CLIENT_VERSION + "\r\n").getBytes("US-ASCII"));
        out.flush();
        // the server may send other lines before its version line (RFC 4253 section 4.2)
        do {
            serverVersion = readLine();
        } while (!serverVersion.startsWith("SSH-"));
        if (!serverVersion.startsWith("SSH-2.0-") && !serverVersion.startsWith("SSH-1.99-"))
            throw new TransportException("Unsupported protocol version: " + serverVersion);
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0)
                throw new TransportException("Connection closed during version exchange");
            if (line.size() > 255)
                throw new TransportException("Version line too long");
            line.write(c);
        }
        String text = line.toString("UTF-8");
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    private void exchangeKeys(SshMsgKexInit serverInit) throws IOException {
        synchronized (sendLock) {
            exchanging = true;
        }
        try {
            SshMsgKexInit clientInit = factory.createKexInit();
            sendMessage(clientInit);
            if (serverInit == null) {
                Message message = receiveMessage();
                if (!(message instanceof SshMsgKexInit))
                    throw new TransportException("Expected KEXINIT, got " + message);
                serverInit = (SshMsgKexInit) message;
            }
            currentSuite = new AlgorithmSuite(clientInit, serverInit);
            KeyFormat keyFormat = factory.createKeyFormat(currentSuite.getServerHostKeyFormat());
            KeyExchange keyExchange = factory.createKeyExchange(currentSuite.getKeyExchange(), this);
            KeyCreator keyCreator = keyExchange.runClient(true, keyFormat);
            if (sessionId == null)
                sessionId = keyCreator.getExchangeHash();

            sendMessage(new SshMsgNewKeys());
            AlgorithmFactory.CipherEntry cipher = factory.getCipher(currentSuite.getClientServerCipher());
            AlgorithmFactory.MacEntry mac = factory.getMac(currentSuite.getClientServerMac());
            synchronized (sendLock) {
                encipher = cipher.createCipher(Cipher.ENCRYPT_MODE, keyCreator.createKey('C', sessionId, cipher.keyLength),
                        keyCreator.createKey('A', sessionId, cipher.blockSize));
                outMac = mac.createMac(keyCreator.createKey('E', sessionId, mac.keyLength));
                outBlockSize = cipher.blockSize;
            }

            if (!(receiveMessage() instanceof SshMsgNewKeys))
                throw new TransportException("Expected NEWKEYS");
            cipher = factory.getCipher(currentSuite.getServerClientCipher());
            mac = factory.getMac(currentSuite.getServerClientMac());
            decipher = cipher.createCipher(Cipher.DECRYPT_MODE, keyCreator.createKey('D', sessionId, cipher.keyLength),
                    keyCreator.createKey('B', sessionId, cipher.blockSize));
            inMac = mac.createMac(keyCreator.createKey('F', sessionId, mac.keyLength));
            inBlockSize = cipher.blockSize;
        } finally {
            synchronized (sendLock) {
                exchanging = false;
                sendLock.notifyAll();
            }
        }
    }

    // RFC 4253 section 6: uint32 packet_length, byte padding_length, payload, padding, then the MAC
    private void writePacket(byte[] payload) throws IOException {
        int padding = outBlockSize - (5 + payload.length) % outBlockSize;
        if (padding < 4)
            padding += outBlockSize;
        ByteArrayOutputStream packet = new ByteArrayOutputStream();
        SshUint32.writeIntTo(1 + payload.length + padding, packet);
        packet.write(padding);
        packet.write(payload);
        byte[] paddingBytes = new byte[padding];
        random.nextBytes(paddingBytes);
        packet.write(paddingBytes);
        byte[] plain = packet.toByteArray();
        if (outMac != null) {
            outMac.update(sequenceBytes(outSequence));
            outMac.update(plain);
        }
        out.write(encipher == null ? plain : encipher.update(plain));
        if (outMac != null)
            out.write(outMac.doFinal());
        out.flush();
        outSequence++;
    }

    private byte[] readPacket() throws IOException {
        byte[] first = new byte[inBlockSize];
        in.readFully(first);
        if (decipher != null)
            first = decipher.update(first);
        int length = (int) SshUint32.readLongFrom(new ByteArrayInputStream(first));
        if (length < 5 || length > MAX_PACKET || (length + 4) % inBlockSize != 0)
            throw new TransportException("Bad packet length " + length);
        byte[] packet = new byte[4 + length];
        System.arraycopy(first, 0, packet, 0, first.length);
        in.readFully(packet, first.length, packet.length - first.length);
        if (decipher != null && packet.length > first.length) {
            byte[] rest = decipher.update(packet, first.length, packet.length - first.length);
            System.arraycopy(rest, 0, packet, first.length, rest.length);
        }
        if (inMac != null) {
            byte[] received = new byte[inMac.getMacLength()];
            in.readFully(received);
            inMac.update(sequenceBytes(inSequence));
            inMac.update(packet);
            if (!MessageDigest.isEqual(received, inMac.doFinal()))
                throw new TransportException("MAC error");
        }
        inSequence++;
        int padding = packet[4] & 0xff;
        byte[] payload = new byte[length - padding - 1];
        if (payload.length < 1)
            throw new TransportException("Bad padding length " + padding);
        System.arraycopy(packet, 5, payload, 0, payload.length);
        return payload;
    }

    private static byte[] sequenceBytes(int sequence) {
        return new byte[]{(byte) (sequence >>> 24), (byte) (sequence >>> 16), (byte) (sequence >>> 8), (byte) sequence};
    }
}
