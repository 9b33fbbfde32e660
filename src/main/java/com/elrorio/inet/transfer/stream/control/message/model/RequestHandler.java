package com.elrorio.inet.transfer.stream.control.message.model;

public interface RequestHandler {

    void handleRequest(QuadIntMessage message);
}
