package com.elrorio.ftpapplet;

/** Runs {@link CleanupThread} when the program ends. */
class ShutdownHandler {
    private static boolean installed;

    static synchronized void install() {
        if (!installed) {
            installed = true;
            Runtime.getRuntime().addShutdownHook(new CleanupThread(new ShutdownHandler()));
        }
    }
}
