package com.elrorio.inet.transfer.protocol.message;

/** Message without content (type 5). */
public class MarkerMessage extends Message2 {
}
