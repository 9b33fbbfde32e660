package com.elrorio.inet.transfer.stream.control.message.model;

public interface EndHandler {

    void handleEnd(IntMessageD message);
}
