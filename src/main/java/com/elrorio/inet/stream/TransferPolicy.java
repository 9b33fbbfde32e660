/*
 * Decides, from path and content length, whether a transfer is accepted.
 */
package com.elrorio.inet.stream;

public interface TransferPolicy {

    boolean acceptsTransfer(String path, long contentLength);

}
