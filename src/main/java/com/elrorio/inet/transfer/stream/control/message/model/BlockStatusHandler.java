package com.elrorio.inet.transfer.stream.control.message.model;

public interface BlockStatusHandler {

    void handleBlockStatus(IntLongMessage message);
}
