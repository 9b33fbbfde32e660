package com.elrorio.inet.sftp;

public class SftpExceptionFactory {

    public static SftpException getException(RequestException e, String fileName) {
        return new RequestException(fileName + ": " + e.getMessage(), e.getRequest(), e.getResponse());
    }
}
