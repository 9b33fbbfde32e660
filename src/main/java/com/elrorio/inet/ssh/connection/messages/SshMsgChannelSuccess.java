package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgChannelSuccess extends Message implements ChannelMessage {

    public static final int TYPE = 99;

    private final long recipientChannel;

    public static SshMsgChannelSuccess readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelSuccess(recipientChannel);
    }

    public SshMsgChannelSuccess(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_SUCCESS" + " " + recipientChannel;
    }
}
