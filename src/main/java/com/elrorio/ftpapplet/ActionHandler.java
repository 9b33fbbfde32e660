package com.elrorio.ftpapplet;

/** A window's OK (handleAction), Cancel (close) and close box (closeWindow). */
interface ActionHandler {
    void close();

    void closeWindow();

    void handleAction();
}
