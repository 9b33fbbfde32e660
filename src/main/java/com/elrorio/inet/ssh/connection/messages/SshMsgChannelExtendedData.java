package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgChannelExtendedData extends Message implements ChannelMessage {

    public static final int TYPE = 95;

    private final long recipientChannel;
    private final long dataTypeCode;
    private final byte[] data;

    public static SshMsgChannelExtendedData readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        long dataTypeCode = SshUint32.readLongFrom(in);
        byte[] data = SshString.readValue(in);
        return new SshMsgChannelExtendedData(recipientChannel, dataTypeCode, data);
    }

    public SshMsgChannelExtendedData(long recipientChannel, long dataTypeCode, byte[] data) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.dataTypeCode = dataTypeCode;
        this.data = data;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public byte[] getData() {
        return data;
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_EXTENDED_DATA" + " " + recipientChannel + " " + dataTypeCode;
    }
}
