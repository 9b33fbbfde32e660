package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelWindowAdjust extends Message implements ChannelMessage {

    public static final int TYPE = 93;

    private final long recipientChannel;
    private final long bytesToAdd;

    public static SshMsgChannelWindowAdjust readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        long bytesToAdd = SshUint32.readLongFrom(in);
        return new SshMsgChannelWindowAdjust(recipientChannel, bytesToAdd);
    }

    public SshMsgChannelWindowAdjust(long recipientChannel, long bytesToAdd) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.bytesToAdd = bytesToAdd;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public long getBytesToAdd() {
        return bytesToAdd;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshUint32.writeLongTo(bytesToAdd, out);
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_WINDOW_ADJUST" + " " + recipientChannel + " " + bytesToAdd;
    }
}
