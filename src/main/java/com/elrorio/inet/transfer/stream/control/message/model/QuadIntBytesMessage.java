package com.elrorio.inet.transfer.stream.control.message.model;

/** Data packet: stream, chunk, index of the packet in the chunk, packets in the chunk, data. */
public class QuadIntBytesMessage extends Message2 {
    public final int secondValue;
    public final int thirdValue;
    public final int fourthValue;
    public final byte[] data;

    public QuadIntBytesMessage(int commandId, int secondValue, int thirdValue, int fourthValue, byte[] data) {
        super(commandId);
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
        this.data = data;
    }

    @Override
    public void accept(Object handler) {
        ((DataHandler) handler).handleAck(this);
    }
}
