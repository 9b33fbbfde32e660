package com.elrorio.ftpapplet;

/**
 * A window with an OK button ({@link DelegatingActionListener}), a Cancel button
 * ({@link CloseActionListener}) and a close box ({@link ClosingAdapter}).
 */
interface ActionHandler {
    /** Cancel: closes the window. */
    void close();

    /** The close box: the same as cancelling. */
    void closeWindow();

    /** OK. */
    void handleAction();
}
