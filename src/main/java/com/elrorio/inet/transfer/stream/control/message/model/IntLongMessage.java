package com.elrorio.inet.transfer.stream.control.message.model;

/** Ping: stream, time of the sender. */
public class IntLongMessage extends Message2 {
    public final long longValue;

    public IntLongMessage(int commandId, long longValue) {
        super(commandId);
        this.longValue = longValue;
    }

    @Override
    public void accept(Object handler) {
        ((BlockStatusHandler) handler).handleBlockStatus(this);
    }
}
