package com.elrorio.inet.transfer.stream.control.message.model;

/** Query of the sender: stream, chunk, query number, packets in the chunk. */
public class QuadIntMessage extends Message2 {
    public final int secondValue;
    public final int thirdValue;
    public final int fourthValue;

    public QuadIntMessage(int commandId, int secondValue, int thirdValue, int fourthValue) {
        super(commandId);
        this.secondValue = secondValue;
        this.thirdValue = thirdValue;
        this.fourthValue = fourthValue;
    }

    @Override
    public void accept(Object handler) {
        ((RequestHandler) handler).handleRequest(this);
    }
}
