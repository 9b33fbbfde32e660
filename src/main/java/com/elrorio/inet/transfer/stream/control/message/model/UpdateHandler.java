package com.elrorio.inet.transfer.stream.control.message.model;

public interface UpdateHandler {

    void handleUpdate(IntArrayMessage message);
}
