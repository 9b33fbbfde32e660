package com.elrorio.inet.transfer.stream.control.message.model;

/** Failure of either end. */
public class IntMessageC extends Message2 {
    public IntMessageC(int commandId) {
        super(commandId);
    }

    @Override
    public void accept(Object handler) {
        ((FailureHandler) handler).handleFailure(this);
    }
}
