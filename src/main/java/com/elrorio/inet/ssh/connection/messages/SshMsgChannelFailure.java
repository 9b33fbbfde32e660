package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelFailure extends Message implements ChannelMessage {

    public static final int TYPE = 100;

    private final long recipientChannel;

    public static SshMsgChannelFailure readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelFailure(recipientChannel);
    }

    public SshMsgChannelFailure(long recipientChannel) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_FAILURE" + " " + recipientChannel;
    }
}
