package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshMsgChannelRequest extends Message implements ChannelMessage {

    public static final int TYPE = 98;

    private final long recipientChannel;
    private final String requestType;
    private final boolean wantReply;
    private final byte[] data;

    public static SshMsgChannelRequest readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        String requestType = SshString.readValue(in, "UTF-8");
        boolean wantReply = SshByte.readIntFrom(in) != 0;
        byte[] data = in.readAllBytes();
        return new SshMsgChannelRequest(recipientChannel, requestType, wantReply, data);
    }

    public SshMsgChannelRequest(long recipientChannel, String requestType, boolean wantReply, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.requestType = requestType;
        this.wantReply = wantReply;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshUint32.writeLongTo(recipientChannel, out);
        SshString.writeValue(requestType, "UTF-8", out);
        SshByte.writeIntTo(wantReply ? 1 : 0, out);
        out.write(data);
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_REQUEST" + " " + recipientChannel + " " + requestType + " " + wantReply;
    }
}
