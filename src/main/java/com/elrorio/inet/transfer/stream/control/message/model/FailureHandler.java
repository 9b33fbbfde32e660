package com.elrorio.inet.transfer.stream.control.message.model;

public interface FailureHandler {

    void handleFailure(IntMessageC message);
}
