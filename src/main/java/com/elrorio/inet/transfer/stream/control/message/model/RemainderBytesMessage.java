package com.elrorio.inet.transfer.stream.control.message.model;

/** A datagram of a type this end does not know: its stream and the bytes after it. */
public class RemainderBytesMessage extends Message2 {
    public final byte[] payload;

    public RemainderBytesMessage(int commandId, byte[] payload) {
        super(commandId);
        this.payload = payload;
    }

    /** No end handles an unknown message. */
    @Override
    public void accept(Object handler) {
    }
}
