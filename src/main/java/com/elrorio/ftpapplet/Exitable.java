package com.elrorio.ftpapplet;

public interface Exitable {
    /**
     * Method to signal application is shutting down.
     */
    void exit();
}
