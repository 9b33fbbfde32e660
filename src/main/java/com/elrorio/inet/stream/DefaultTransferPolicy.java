package com.elrorio.inet.stream;

public class DefaultTransferPolicy implements TransferPolicy {

    public boolean acceptsTransfer(String path, long contentLength) {
        return false;
    }

}
