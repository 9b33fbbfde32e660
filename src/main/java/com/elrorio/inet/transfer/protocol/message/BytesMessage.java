package com.elrorio.inet.transfer.protocol.message;

/** Reply with the whole content of a file. */
public class BytesMessage extends Message2 {
    public final byte[] data;

    public BytesMessage(byte[] data) {
        this.data = data;
    }
}
