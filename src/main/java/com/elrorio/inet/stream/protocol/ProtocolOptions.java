package com.elrorio.inet.stream.protocol;

/** Options of the negotiation; the protocol version is all that is negotiated. */
public class ProtocolOptions {
}
