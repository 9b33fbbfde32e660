package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgGlobalRequest extends Message {

    public static final int TYPE = 80;

    private final String requestName;
    private final boolean wantReply;

    public static SshMsgGlobalRequest readFrom(InputStream in) throws IOException {
        String requestName = SshString.readValue(in, "UTF-8");
        boolean wantReply = SshByte.readIntFrom(in) != 0;
        return new SshMsgGlobalRequest(requestName, wantReply);
    }

    public SshMsgGlobalRequest(String requestName, boolean wantReply) {
        super(TYPE);
        this.requestName = requestName;
        this.wantReply = wantReply;
    }

    public boolean isWantReply() {
        return wantReply;
    }

    @Override
    public String toString() {
        return "SSH_MSG_GLOBAL_REQUEST" + " " + requestName + " " + wantReply;
    }
}
