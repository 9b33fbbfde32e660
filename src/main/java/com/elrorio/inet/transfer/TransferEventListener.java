package com.elrorio.inet.transfer;

/** Asked before the secure session logs in: answers whether to go on. */
public interface TransferEventListener {

    boolean allowSecure();
}
