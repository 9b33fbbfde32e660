package com.elrorio.inet.stream2;

import com.elrorio.inet.transfer.stream.control.message.model.Message2;

import java.io.IOException;

/** Sends datagrams to their {@link Message2#destination}. */
public interface MessageSink {

    void send(Message2 message) throws IOException;
}
