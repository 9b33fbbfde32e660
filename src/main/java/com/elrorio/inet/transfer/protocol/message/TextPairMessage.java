package com.elrorio.inet.transfer.protocol.message;

/** Site command with its arguments. */
public class TextPairMessage extends Message2 {
    public final String first;
    public final String second;

    public TextPairMessage(String first, String second) {
        this.first = first;
        this.second = second;
    }
}
