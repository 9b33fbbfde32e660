package com.elrorio.inet.transfer.protocol.message;

/** Handshake request: the protocol version the client speaks. */
public class CountMessage extends Message2 {
    public final int count;

    public CountMessage(int count) {
        this.count = count;
    }
}
