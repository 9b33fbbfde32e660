package com.elrorio.inet.transfer.stream.control.message.model;

public interface DrainHandler {

    void handleDrain(IntMessageB message);
}
