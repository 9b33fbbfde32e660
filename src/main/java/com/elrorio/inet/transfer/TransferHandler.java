package com.elrorio.inet.transfer;

/** Told of a failed command of a server-to-server transfer. */
public interface TransferHandler {

    void handleError(SecureFtpClient source, SecureFtpClient target, String name, Exception e);
}
