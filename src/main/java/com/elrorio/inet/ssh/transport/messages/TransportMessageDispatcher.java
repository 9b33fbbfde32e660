package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the transport messages that a peer may send at any time; answers whether the message was consumed.
 */
public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
