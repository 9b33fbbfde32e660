package com.elrorio.ftpapplet;

/** A session for a site could not be made. */
public class AppletException extends Exception {
    public AppletException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
