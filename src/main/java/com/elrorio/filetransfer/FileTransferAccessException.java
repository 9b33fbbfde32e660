package com.elrorio.filetransfer;

public class FileTransferAccessException extends FileTransferException {

    public FileTransferAccessException(String message) {
        super(message);
    }
}
