package com.elrorio.inet.transfer.stream.control.message.model;

public interface AckHandler {

    void handleAck(TripleIntMessage message);
}
