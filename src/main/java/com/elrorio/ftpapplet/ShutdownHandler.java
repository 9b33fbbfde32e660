package com.elrorio.ftpapplet;

class ShutdownHandler {
    private static boolean installed;

    static synchronized void install() {
        if (!installed) {
            installed = true;
            Runtime.getRuntime().addShutdownHook(new CleanupThread(new ShutdownHandler()));
        }
    }
}
