package com.elrorio.filetransfer;

/**
 * The server refused access to a file or directory.
 */
public class FileTransferAccessException extends FileTransferException {

    public FileTransferAccessException(String message) {
        super(message);
    }
}
