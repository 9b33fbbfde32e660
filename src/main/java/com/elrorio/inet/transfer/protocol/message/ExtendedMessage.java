package com.elrorio.inet.transfer.protocol.message;

import com.elrorio.util.Duration;

/** Download request: path, offset, idle time, passive and compressed. */
public class ExtendedMessage extends Message2 {
    public final String sequence;
    public final long count;
    public final Duration duration;
    public final boolean trigger;
    public final boolean error;

    public ExtendedMessage(String sequence, long count, Duration duration, boolean trigger, boolean error) {
        this.sequence = sequence;
        this.count = count;
        this.duration = duration;
        this.trigger = trigger;
        this.error = error;
    }
}
