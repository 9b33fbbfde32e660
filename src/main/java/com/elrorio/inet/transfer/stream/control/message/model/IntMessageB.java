package com.elrorio.inet.transfer.stream.control.message.model;

/** The sender has had every chunk received. */
public class IntMessageB extends Message2 {
    public IntMessageB(int commandId) {
        super(commandId);
    }

    @Override
    public void accept(Object handler) {
        ((DrainHandler) handler).handleDrain(this);
    }
}
