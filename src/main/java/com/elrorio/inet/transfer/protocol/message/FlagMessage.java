package com.elrorio.inet.transfer.protocol.message;

import com.elrorio.inet.transfer.protocol.Header;

/** Reply with the record of one file or folder. */
public class FlagMessage extends Message2 {
    public final Header header;

    public FlagMessage(Header header) {
        this.header = header;
    }
}
