package com.elrorio.ftpapplet;

final class Constants {
    static final String REMOTE_SEPARATOR = "/";

    private Constants() {
    }
}
