package com.elrorio.inet.ssh.connection.messages;

public interface ChannelMessage {

    long getRecipientChannel();
}
