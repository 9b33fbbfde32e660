package com.elrorio.inet.sftp;

/**
 * Turns a refused request on a file into an exception that names the file.
 */
public class SftpExceptionFactory {

    public static SftpException getException(RequestException e, String fileName) {
        return new RequestException(fileName + ": " + e.getMessage(), e.getRequest(), e.getResponse());
    }
}
