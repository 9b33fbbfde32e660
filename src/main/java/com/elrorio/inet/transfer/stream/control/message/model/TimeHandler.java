package com.elrorio.inet.transfer.stream.control.message.model;

public interface TimeHandler {

    void handleTime(IntLongMessageB message);
}
