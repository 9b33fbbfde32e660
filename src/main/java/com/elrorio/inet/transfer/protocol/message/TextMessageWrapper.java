package com.elrorio.inet.transfer.protocol.message;

/** Request to delete a file. */
public class TextMessageWrapper extends Message2 {
    public final String text;

    public TextMessageWrapper(String text) {
        this.text = text;
    }
}
