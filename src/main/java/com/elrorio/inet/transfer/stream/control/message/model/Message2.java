package com.elrorio.inet.transfer.stream.control.message.model;

import java.net.InetSocketAddress;

/**
 * A datagram of a data stream. {@link com.elrorio.inet.message.codec.MessageCodecRegistry} codes it; each
 * message hands itself to the method of its handler interface.
 */
public abstract class Message2 {
    /** the stream the datagram belongs to */
    public final int commandId;
    /** where the datagram came from, set on receipt */
    public InetSocketAddress source;
    /** where the datagram goes, set before sending */
    public InetSocketAddress destination;

    protected Message2(int commandId) {
        this.commandId = commandId;
    }

    public abstract void accept(Object handler);
}
