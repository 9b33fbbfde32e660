package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

public class TempFileRegistry {
    private static final Vector<File> files = new Vector<File>();

    static {
        ShutdownHandler.install();
    }

    public static void register(File file) {
        files.add(file);
    }

    public static void cleanup() {
        for (File file : files) {
            file.delete();
        }
        files.clear();
    }
}
