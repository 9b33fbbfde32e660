package com.elrorio.inet.transfer.stream.control.message.model;

/** Receipt of a whole chunk: stream, chunk, query number. */
public class TripleIntMessage extends Message2 {
    public final int secondValue;
    public final int thirdValue;

    public TripleIntMessage(int commandId, int secondValue, int thirdValue) {
        super(commandId);
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
    }

    @Override
    public void accept(Object handler) {
        ((AckHandler) handler).handleAck(this);
    }
}
