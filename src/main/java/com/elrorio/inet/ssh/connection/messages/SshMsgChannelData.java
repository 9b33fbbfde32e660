package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelData extends Message implements ChannelMessage {

    public static final int TYPE = 94;

    private final long recipientChannel;
    private final byte[] data;

    public static SshMsgChannelData readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshMsgChannelData(recipientChannel, data);
    }

    public SshMsgChannelData(long recipientChannel, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(data, out);
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_DATA" + " " + recipientChannel;
    }
}
