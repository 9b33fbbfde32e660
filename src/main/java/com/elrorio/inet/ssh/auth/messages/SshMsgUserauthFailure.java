package com.elrorio.inet.ssh.auth.messages;

import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshNameList;

import java.io.IOException;
import java.io.InputStream;

public class SshMsgUserauthFailure extends Message {

    public static final int TYPE = 51;

    private final SshNameList methods;
    private final boolean partialSuccess;

    public static SshMsgUserauthFailure readFrom(InputStream in) throws IOException {
        SshNameList methods = SshNameList.readFrom(in);
        return new SshMsgUserauthFailure(methods, SshByte.readIntFrom(in) != 0);
    }

    public SshMsgUserauthFailure(SshNameList methods, boolean partialSuccess) {
        super(TYPE);
        this.methods = methods;
        this.partialSuccess = partialSuccess;
    }

    @Override
    public String toString() {
        return "SSH_MSG_USERAUTH_FAILURE " + methods + (partialSuccess ? " (partial success)" : "");
    }
}
