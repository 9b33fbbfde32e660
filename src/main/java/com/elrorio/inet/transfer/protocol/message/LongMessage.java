package com.elrorio.inet.transfer.protocol.message;

/** Request to set the modification time of a file (milliseconds since the epoch). */
public class LongMessage extends Message2 {
    public final String username;
    public final long size;

    public LongMessage(String username, long size) {
        this.username = username;
        this.size = size;
    }
}
