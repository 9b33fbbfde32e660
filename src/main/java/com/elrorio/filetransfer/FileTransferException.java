package com.elrorio.filetransfer;

/**
 * Failure of a file transfer session, with the exception that caused it, if any.
 */
public class FileTransferException extends Exception {

    public FileTransferException(String message) {
        super(message);
    }

    public FileTransferException(String message, Exception cause) {
        super(message, cause);
    }

    public FileTransferException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
