package com.elrorio.inet.transfer.protocol.message;

/** Reply to a download request: the id of the data stream. */
public class IntMessage extends Message2 {
    public final int value;

    public IntMessage(int value) {
        this.value = value;
    }
}
