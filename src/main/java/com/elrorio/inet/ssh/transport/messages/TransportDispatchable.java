package com.elrorio.inet.ssh.transport.messages;

public interface TransportDispatchable {

    boolean accept(TransportMessageDispatcher dispatcher);
}
