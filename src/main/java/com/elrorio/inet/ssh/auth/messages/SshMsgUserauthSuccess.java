package com.elrorio.inet.ssh.auth.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

public class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    public static SshMsgUserauthSuccess readFrom(InputStream in) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(TYPE);
    }

    @Override
    public String toString() {
        return "SSH_MSG_USERAUTH_SUCCESS";
    }
}
