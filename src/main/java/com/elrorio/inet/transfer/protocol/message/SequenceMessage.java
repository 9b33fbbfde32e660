package com.elrorio.inet.transfer.protocol.message;

/** Request for the records of a folder. */
public class SequenceMessage extends Message2 {
    public final String value;

    public SequenceMessage(String value) {
        this.value = value;
    }
}
