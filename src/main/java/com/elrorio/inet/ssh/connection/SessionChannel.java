package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.connection.stream.Connection;
import com.elrorio.inet.ssh.SshClient;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.TransportException;
import com.elrorio.inet.ssh.types.SshString;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayDeque;

/** All state is guarded by the lock of the {@link SshClient}. */
public class SessionChannel implements Connection {

    public static final String TYPE = "session";
    public static final int WINDOW_SIZE = 2 * 1024 * 1024;
    public static final int MAX_PACKET_SIZE = 32 * 1024;

    private final SshClient client;
    private final long localId;
    private long remoteId;
    private long remoteWindow;
    private int remoteMaxPacket;
    private boolean open;
    private String openFailure;
    private Boolean requestReply;
    private final ArrayDeque<byte[]> received = new ArrayDeque<>();
    private int receivedOffset;
    private long consumed;
    private boolean eof;
    private boolean closed;
    private final InputStream inputStream = new ChannelInputStream();
    private final OutputStream outputStream = new ChannelOutputStream();

    public SessionChannel(SshClient client, long localId) {
        this.client = client;
        this.localId = localId;
    }

    public long getLocalId() {
        return localId;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    public boolean isClosed() {
        synchronized (client) {
            return closed;
        }
    }

    public void close() {
        synchronized (client) {
            if (closed)
                return;
            closed = true;
            eof = true;
            client.removeChannel(localId);
            client.notifyAll();
            if (!open)
                return;
        }
        try {
            client.sendMessage(new SshMsgChannelClose(remoteId));
        } catch (IOException e) {
            // the connection is gone already
        }
    }

    public void awaitOpen() throws IOException {
        while (true) {
            synchronized (client) {
                if (open)
                    return;
                if (openFailure != null)
                    throw new TransportException("Channel refused: " + openFailure);
            }
            client.awaitMessage();
        }
    }

    public void startSubsystem(String subsystem) throws IOException {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        SshString.writeValue(subsystem, "UTF-8", data);
        synchronized (client) {
            requestReply = null;
        }
        client.sendMessage(new SshMsgChannelRequest(remoteId, "subsystem", true, data.toByteArray()));
        while (true) {
            synchronized (client) {
                if (requestReply != null) {
                    if (!requestReply.booleanValue())
                        throw new TransportException("Subsystem " + subsystem + " refused");
                    return;
                }
                if (eof)
                    throw new TransportException("Channel closed while starting " + subsystem);
            }
            client.awaitMessage();
        }
    }

    public void handle(Message message) throws IOException {
        if (message instanceof SshMsgChannelOpenConfirmation) {
            SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) message;
            remoteId = confirmation.getSenderChannel();
            remoteWindow = confirmation.getInitialWindowSize();
            remoteMaxPacket = (int) Math.min(confirmation.getMaximumPacketSize(), MAX_PACKET_SIZE);
            open = true;
        } else if (message instanceof SshMsgChannelOpenFailure) {
            openFailure = ((SshMsgChannelOpenFailure) message).getDescription();
            closed = true;
            client.removeChannel(localId);
        } else if (message instanceof SshMsgChannelWindowAdjust) {
            remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytesToAdd();
        } else if (message instanceof SshMsgChannelData) {
            received.add(((SshMsgChannelData) message).getData());
        } else if (message instanceof SshMsgChannelExtendedData) {
            // stderr of the subsystem: dropped, but its window is given back
            consume(((SshMsgChannelExtendedData) message).getData().length);
        } else if (message instanceof SshMsgChannelEof) {
            eof = true;
        } else if (message instanceof SshMsgChannelClose) {
            eof = true;
            if (!closed)
                client.sendMessage(new SshMsgChannelClose(remoteId));
            closed = true;
            client.removeChannel(localId);
        } else if (message instanceof SshMsgChannelRequest) {
            if (((SshMsgChannelRequest) message).isWantReply())
                client.sendMessage(new SshMsgChannelFailure(remoteId));
        } else if (message instanceof SshMsgChannelSuccess) {
            requestReply = Boolean.TRUE;
        } else if (message instanceof SshMsgChannelFailure) {
            requestReply = Boolean.FALSE;
        }
    }

    // gives the window back to the server once half of it is used
    private void consume(int length) throws IOException {
        consumed += length;
        if (consumed >= WINDOW_SIZE / 2 && !closed) {
            client.sendMessage(new SshMsgChannelWindowAdjust(remoteId, consumed));
            consumed = 0;
        }
    }

    private class ChannelInputStream extends InputStream {

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] buffer, int offset, int length) throws IOException {
            if (length == 0)
                return 0;
            while (true) {
                synchronized (client) {
                    if (!received.isEmpty()) {
                        byte[] data = received.peek();
                        int count = Math.min(length, data.length - receivedOffset);
                        System.arraycopy(data, receivedOffset, buffer, offset, count);
                        receivedOffset += count;
                        if (receivedOffset == data.length) {
                            received.remove();
                            receivedOffset = 0;
                        }
                        consume(count);
                        return count;
                    }
                    if (eof)
                        return -1;
                }
                client.awaitMessage();
            }
        }

        @Override
        public int available() {
            synchronized (client) {
                return received.isEmpty() ? 0 : received.peek().length - receivedOffset;
            }
        }
    }

    private class ChannelOutputStream extends OutputStream {

        @Override
        public void write(int b) throws IOException {
            write(new byte[]{(byte) b}, 0, 1);
        }

        @Override
        public void write(byte[] buffer, int offset, int length) throws IOException {
            while (length > 0) {
                int count;
                synchronized (client) {
                    if (closed)
                        throw new TransportException("Channel closed");
                    count = (int) Math.min(Math.min(length, remoteMaxPacket), remoteWindow);
                    remoteWindow -= count;
                }
                if (count == 0) {
                    client.awaitMessage();
                    continue;
                }
                byte[] data = new byte[count];
                System.arraycopy(buffer, offset, data, 0, count);
                client.sendMessage(new SshMsgChannelData(remoteId, data));
                offset += count;
                length -= count;
            }
        }
    }
}
