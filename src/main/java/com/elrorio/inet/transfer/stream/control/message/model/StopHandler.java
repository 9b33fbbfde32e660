package com.elrorio.inet.transfer.stream.control.message.model;

public interface StopHandler {

    void handleStop(IntMessageA message);
}
