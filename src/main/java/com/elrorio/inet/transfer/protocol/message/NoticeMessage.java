package com.elrorio.inet.transfer.protocol.message;

/** Upload request: path, offset and compressed. */
public class NoticeMessage extends Message2 {
    public final String sequence;
    public final long count;
    public final boolean trigger;

    public NoticeMessage(String sequence, long count, boolean trigger) {
        this.sequence = sequence;
        this.count = count;
        this.trigger = trigger;
    }
}
