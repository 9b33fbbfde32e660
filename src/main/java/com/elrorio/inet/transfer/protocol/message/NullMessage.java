package com.elrorio.inet.transfer.protocol.message;

/** Message without content (type 2). */
public class NullMessage extends Message2 {
}
