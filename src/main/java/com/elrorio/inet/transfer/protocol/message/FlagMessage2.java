package com.elrorio.inet.transfer.protocol.message;

/** Request to set or clear the read-only state of a file. */
public class FlagMessage2 extends Message2 {
    public final String username;
    public final boolean auth;

    public FlagMessage2(String username, boolean auth) {
        this.username = username;
        this.auth = auth;
    }
}
