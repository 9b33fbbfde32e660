package com.elrorio.inet.transfer.protocol.message;

/** A name with a value (type 7). */
public class NameMessage extends Message2 {
    public final String name;
    public final String value;

    public NameMessage(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
