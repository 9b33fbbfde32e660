package com.elrorio.inet.transfer.stream.control.message.model;

import java.net.InetSocketAddress;

/** A datagram of a data stream, coded by {@link com.elrorio.inet.message.codec.MessageCodecRegistry}. */
public abstract class Message2 {
    /** the stream the datagram belongs to */
    public final int commandId;
    public InetSocketAddress source;
    public InetSocketAddress destination;

    protected Message2(int commandId) {
        this.commandId = commandId;
    }

    public abstract void accept(Object handler);
}
