/*
 * Thread whose only work, once started, is a call to TempFileRegistry.cleanup.
 */
package com.elrorio.ftpapplet;

 class CleanupThread extends Thread {

    final ShutdownHandler owner;

    CleanupThread(ShutdownHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        TempFileRegistry.cleanup();
    }
}
