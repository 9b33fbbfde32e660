package com.elrorio.inet.ssh.transport.messages;

/** Each method answers whether the message was consumed. */
public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
