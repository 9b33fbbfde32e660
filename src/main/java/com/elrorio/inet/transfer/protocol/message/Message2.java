package com.elrorio.inet.transfer.protocol.message;

/**
 * A message of the control connection; {@link com.elrorio.inet.codec.messages.MessageCodec} frames each
 * one with its type code.
 */
public abstract class Message2 {
}
