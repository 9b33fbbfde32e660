package com.elrorio.inet.ssh.transport.messages;

/**
 * A transport message that hands itself to a {@link TransportMessageDispatcher}.
 */
public interface TransportDispatchable {

    boolean accept(TransportMessageDispatcher dispatcher);
}
