package com.elrorio.inet.transfer.protocol.message;

/** Reply with the result of a site command. */
public class NamedMessage extends Message2 {
    public final String name;

    public NamedMessage(String name) {
        this.name = name;
    }
}
