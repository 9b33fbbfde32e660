package com.elrorio.inet.transfer.stream.control.message.model;

/** Hello of the receiver, sent until the sender is heard. */
public class IntMessageD extends Message2 {
    public IntMessageD(int commandId) {
        super(commandId);
    }

    @Override
    public void accept(Object handler) {
        ((EndHandler) handler).handleEnd(this);
    }
}
