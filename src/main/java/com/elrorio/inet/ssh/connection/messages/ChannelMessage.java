package com.elrorio.inet.ssh.connection.messages;

/**
 * A connection protocol message addressed to one channel.
 */
public interface ChannelMessage {

    long getRecipientChannel();
}
