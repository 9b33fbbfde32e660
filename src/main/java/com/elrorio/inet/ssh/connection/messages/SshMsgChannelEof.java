package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgChannelEof extends Message implements ChannelMessage {

    public static final int TYPE = 96;

    private final long recipientChannel;

    public static SshMsgChannelEof readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelEof(recipientChannel);
    }

    public SshMsgChannelEof(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_EOF" + " " + recipientChannel;
    }
}
