package com.elrorio.ftpapplet;

/** Fixed values of the transfer side. */
final class Constants {
    /** The separator of remote paths. */
    static final String REMOTE_SEPARATOR = "/";

    private Constants() {
    }
}
