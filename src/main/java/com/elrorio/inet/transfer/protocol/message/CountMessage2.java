package com.elrorio.inet.transfer.protocol.message;

/** Reply to the handshake: the protocol version the server speaks. */
public class CountMessage2 extends Message2 {
    public final int count;

    public CountMessage2(int count) {
        this.count = count;
    }
}
