package com.elrorio.inet.transfer.protocol.message;

/** Request for the whole content of a small file. */
public class PrefixMessage extends Message2 {
    public final String value;

    public PrefixMessage(String value) {
        this.value = value;
    }
}
