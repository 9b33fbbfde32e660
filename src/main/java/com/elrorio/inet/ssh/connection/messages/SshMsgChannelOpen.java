package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

public class SshMsgChannelOpen extends Message {

    public static final int TYPE = 90;

    private final String channelType;
    private final long senderChannel;
    private final long initialWindowSize;
    private final long maximumPacketSize;

    public SshMsgChannelOpen(String channelType, long senderChannel, long initialWindowSize, long maximumPacketSize) {
        super(TYPE);
        this.channelType = channelType;
        this.senderChannel = senderChannel;
        this.initialWindowSize = initialWindowSize;
        this.maximumPacketSize = maximumPacketSize;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        super.writeTo(out);
        SshString.writeValue(channelType, "UTF-8", out);
        SshUint32.writeLongTo(senderChannel, out);
        SshUint32.writeLongTo(initialWindowSize, out);
        SshUint32.writeLongTo(maximumPacketSize, out);
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN" + " " + channelType + " " + senderChannel + " " + initialWindowSize + " " + maximumPacketSize;
    }
}
