package com.elrorio.inet.transfer.protocol.message;

/** Error reply: the text of the error the server met. */
public class HeaderMessage extends Message2 {
    public final String value;

    public HeaderMessage(String value) {
        this.value = value;
    }
}
