package com.elrorio.inet.transfer.protocol.message;

/** Bytes (type 25). */
public class RawMessage extends Message2 {
    public final byte[] bytes;

    public RawMessage(byte[] bytes) {
        this.bytes = bytes;
    }
}
