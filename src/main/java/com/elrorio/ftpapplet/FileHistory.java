package com.elrorio.ftpapplet;

import java.util.Vector;

/** The paths of the files a queue window lists, so that a file shows up once. */
class FileHistory {
    private final Vector<String> entries = new Vector<String>();

    static Vector<String> getEntries(FileHistory history) {
        return history.entries;
    }
}
