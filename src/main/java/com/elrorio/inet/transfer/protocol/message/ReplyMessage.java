package com.elrorio.inet.transfer.protocol.message;

/** Request to rename a file: the old and the new path. */
public class ReplyMessage extends Message2 {
    public final String code;
    public final String description;

    public ReplyMessage(String code, String description) {
        this.code = code;
        this.description = description;
    }
}
