package com.elrorio.filetransfer;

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
