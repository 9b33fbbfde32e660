package com.elrorio.inet.ssh.connection.messages;

import com.elrorio.inet.ssh.transport.Message;

public class SshMsgRequestFailure extends Message {

    public static final int TYPE = 82;

    public SshMsgRequestFailure() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return "SSH_MSG_REQUEST_FAILURE";
    }
}
