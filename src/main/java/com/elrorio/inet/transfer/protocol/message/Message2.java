package com.elrorio.inet.transfer.protocol.message;

/** A control connection message; {@link com.elrorio.inet.codec.messages.MessageCodec} frames it with its type code. */
public abstract class Message2 {
}
