package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelClose extends Message implements ChannelMessage {

    public static final int TYPE = 97;

    private final long recipientChannel;

    public static SshMsgChannelClose readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        return new SshMsgChannelClose(recipientChannel);
    }

    public SshMsgChannelClose(long recipientChannel) {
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
        return "SSH_MSG_CHANNEL_CLOSE" + " " + recipientChannel;
    }
}
