package com.elrorio.inet.transfer.stream.control.message.model;

/** Pong: stream, the time of the ping it answers. */
public class IntLongMessageB extends Message2 {
    public final long longValue;

    public IntLongMessageB(int commandId, long longValue) {
        super(commandId);
        this.longValue = longValue;
    }

    @Override
    public void accept(Object handler) {
        ((TimeHandler) handler).handleTime(this);
    }
}
