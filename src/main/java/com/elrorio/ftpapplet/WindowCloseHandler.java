/*
 * Window listener that hands each window closing request to its AppFrame's handleClose, leaving
 * the response to that method.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

 class WindowCloseHandler extends WindowAdapter {

    final AppFrame owner;

    WindowCloseHandler(AppFrame owner) {
        this.owner = owner;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        owner.handleClose();
    }
}
