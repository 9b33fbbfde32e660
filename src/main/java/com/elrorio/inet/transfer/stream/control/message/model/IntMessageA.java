package com.elrorio.inet.transfer.stream.control.message.model;

/** The receiver has everything: the stream ends. */
public class IntMessageA extends Message2 {
    public IntMessageA(int commandId) {
        super(commandId);
    }

    @Override
    public void accept(Object handler) {
        ((StopHandler) handler).handleStop(this);
    }
}
