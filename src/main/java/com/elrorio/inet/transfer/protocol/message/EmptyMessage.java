package com.elrorio.inet.transfer.protocol.message;

/** Reply to a request that succeeded without a result. */
public class EmptyMessage extends Message2 {
}
