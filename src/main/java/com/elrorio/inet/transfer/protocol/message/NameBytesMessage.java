package com.elrorio.inet.transfer.protocol.message;

/** A name, a number and bytes (type 24). */
public class NameBytesMessage extends Message2 {
    public final String name;
    public final int count;
    public final byte[] data;

    public NameBytesMessage(String name, int count, byte[] data) {
        this.name = name;
        this.count = count;
        this.data = data;
    }
}
