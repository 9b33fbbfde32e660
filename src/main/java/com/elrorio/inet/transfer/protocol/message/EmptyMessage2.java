package com.elrorio.inet.transfer.protocol.message;

/** Request to end the session; no reply follows. */
public class EmptyMessage2 extends Message2 {
}
