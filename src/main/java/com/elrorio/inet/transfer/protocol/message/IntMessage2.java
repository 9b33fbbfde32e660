package com.elrorio.inet.transfer.protocol.message;

/** Reply to an upload request: the id of the data stream. */
public class IntMessage2 extends Message2 {
    public final int value;

    public IntMessage2(int value) {
        this.value = value;
    }
}
