package com.elrorio.inet.transfer.stream.control.message.model;

/** Packets a chunk still misses: stream, chunk, query number, indexes. */
public class IntArrayMessage extends Message2 {
    public final int secondValue;
    public final int thirdValue;
    public final int[] values;

    public IntArrayMessage(int commandId, int secondValue, int thirdValue, int[] values) {
        super(commandId);
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.values = values;
    }

    @Override
    public void accept(Object handler) {
        ((UpdateHandler) handler).handleUpdate(this);
    }
}
