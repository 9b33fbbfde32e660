package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgChannelOpenConfirmation extends Message implements ChannelMessage {

    public static final int TYPE = 91;

    private final long recipientChannel;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maximumPacketSize;

    public static SshMsgChannelOpenConfirmation readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        long senderChannel = SshUint32.readLongFrom(in);
        long initialWindowSize = SshUint32.readLongFrom(in);
        long maximumPacketSize = SshUint32.readLongFrom(in);
        return new SshMsgChannelOpenConfirmation(recipientChannel, senderChannel, initialWindowSize, maximumPacketSize);
    }

    public SshMsgChannelOpenConfirmation(long recipientChannel, long senderChannel, long initialWindowSize, long maximumPacketSize) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maximumPacketSize = maximumPacketSize;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getSenderChannel() {
        return senderChannel;
    }

    public long getInitialWindowSize() {
        return initialWindowSize;
    }

    public long getMaximumPacketSize() {
        return maximumPacketSize;
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN_CONFIRMATION" + " " + recipientChannel + " " + senderChannel + " " + initialWindowSize + " " + maximumPacketSize;
    }
}
