package com.elrorio.inet.transfer.protocol.message;

/** Request for the record of one file or folder. */
public class SuffixTextMessage extends Message2 {
    public final String value;

    public SuffixTextMessage(String value) {
        this.value = value;
    }
}
