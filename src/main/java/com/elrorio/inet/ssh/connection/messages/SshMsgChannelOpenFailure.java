package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgChannelOpenFailure extends Message implements ChannelMessage {

    public static final int TYPE = 92;

    private final long recipientChannel;
    private final long reasonCode;
    private final String description;

    public static SshMsgChannelOpenFailure readFrom(InputStream in) throws IOException {
        long recipientChannel = SshUint32.readLongFrom(in);
        long reasonCode = SshUint32.readLongFrom(in);
        String description = SshString.readValue(in, "UTF-8");
        return new SshMsgChannelOpenFailure(recipientChannel, reasonCode, description);
    }

    public SshMsgChannelOpenFailure(long recipientChannel, long reasonCode, String description) {
        super(TYPE);
        this.recipientChannel = recipientChannel;
        this.reasonCode = reasonCode;
        this.description = description;
    }

    public long getRecipientChannel() {
        return recipientChannel;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public String toString() {
        return "SSH_MSG_CHANNEL_OPEN_FAILURE" + " " + recipientChannel + " " + reasonCode + " " + description;
    }
}
