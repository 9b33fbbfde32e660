package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.auth.UserAuthentication;
import com.elrorio.inet.ssh.connection.SessionChannel;
import com.elrorio.inet.ssh.connection.messages.ChannelMessage;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelExtendedData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

/** SSH connection protocol (RFC 4254): whichever thread waits for a message reads the next one for all the others. */
public class SshClient {

    private static final int MSG_DISCONNECT = 1;
    private static final int DISCONNECT_BY_APPLICATION = 11;

    private final Transport transport;
    private final Map<Long, SessionChannel> channels = new HashMap<>();
    private long nextChannelId;
    private boolean reading;
    private IOException failure;

    public SshClient(SshParameters parameters) throws IOException {
        transport = new Transport(parameters);
        try {
            new UserAuthentication(transport).authenticate(parameters.getUser());
        } catch (IOException e) {
            transport.close();
            throw e;
        }
        Class[] messageClasses = {SshMsgGlobalRequest.class, SshMsgChannelOpenConfirmation.class,
                SshMsgChannelOpenFailure.class, SshMsgChannelWindowAdjust.class, SshMsgChannelData.class,
                SshMsgChannelExtendedData.class, SshMsgChannelEof.class, SshMsgChannelClose.class,
                SshMsgChannelRequest.class, SshMsgChannelSuccess.class, SshMsgChannelFailure.class};
        int[] types = {SshMsgGlobalRequest.TYPE, SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenFailure.TYPE,
                SshMsgChannelWindowAdjust.TYPE, SshMsgChannelData.TYPE, SshMsgChannelExtendedData.TYPE,
                SshMsgChannelEof.TYPE, SshMsgChannelClose.TYPE, SshMsgChannelRequest.TYPE, SshMsgChannelSuccess.TYPE,
                SshMsgChannelFailure.TYPE};
        for (int i = 0; i < types.length; i++)
            transport.registerMessage(types[i], messageClasses[i]);
    }

    public SessionChannel openSubsystem(String subsystem) throws IOException {
        SessionChannel channel;
        synchronized (this) {
            channel = new SessionChannel(this, nextChannelId++);
            channels.put(Long.valueOf(channel.getLocalId()), channel);
        }
        transport.sendMessage(new SshMsgChannelOpen(SessionChannel.TYPE, channel.getLocalId(),
                SessionChannel.WINDOW_SIZE, SessionChannel.MAX_PACKET_SIZE));
        try {
            channel.awaitOpen();
            channel.startSubsystem(subsystem);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        return channel;
    }

    public boolean isClosed() {
        return transport.isClosed();
    }

    public void close() {
        if (transport.isClosed())
            return;
        try {
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            SshUint32.writeIntTo(DISCONNECT_BY_APPLICATION, data);
            SshString.writeValue(new byte[0], data);
            SshString.writeValue(new byte[0], data);
            transport.sendMessage(new SshMsgUnknown(MSG_DISCONNECT, data.toByteArray()));
        } catch (IOException e) {
            // closing anyway
        }
        transport.close();
    }

    public void sendMessage(Message message) throws IOException {
        transport.sendMessage(message);
    }

    public synchronized void removeChannel(long localId) {
        channels.remove(Long.valueOf(localId));
    }

    /** Callers hold no lock and check their condition again afterwards, under this object's lock. */
    public void awaitMessage() throws IOException {
        synchronized (this) {
            if (failure != null)
                throw failure;
            if (reading) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
                return;
            }
            reading = true;
        }
        Message message = null;
        try {
            message = transport.receiveMessage();
        } catch (IOException e) {
            synchronized (this) {
                failure = e;
            }
            throw e;
        } finally {
            synchronized (this) {
                reading = false;
                notifyAll();
                if (message != null)
                    dispatch(message);
            }
        }
    }

    private void dispatch(Message message) throws IOException {
        if (message instanceof SshMsgGlobalRequest) {
            if (((SshMsgGlobalRequest) message).isWantReply())
                transport.sendMessage(new SshMsgRequestFailure());
            return;
        }
        if (!(message instanceof ChannelMessage))
            return;
        long recipient = ((ChannelMessage) message).getRecipientChannel();
        SessionChannel channel = channels.get(Long.valueOf(recipient));
        if (channel != null)
            channel.handle(message);
    }
}
