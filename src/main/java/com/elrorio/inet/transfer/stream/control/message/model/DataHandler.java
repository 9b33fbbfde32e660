package com.elrorio.inet.transfer.stream.control.message.model;

public interface DataHandler {

    void handleAck(QuadIntBytesMessage message);
}
