package com.elrorio.inet.sftp;

import java.io.IOException;

public class SftpException extends IOException {

    private final Exception exception;

    public SftpException(String message) {
        this(message, null);
    }

    public SftpException(String message, Exception exception) {
        super(message, exception);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
