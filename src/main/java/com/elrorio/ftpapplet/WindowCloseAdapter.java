/*
 * Window listener that disposes the given FileTreePanel when the user asks to close its window,
 * releasing its native resources.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

class WindowCloseAdapter extends WindowAdapter {

    final FileTreePanel window;

    WindowCloseAdapter(FileTreePanel window) {
        this.window = window;
    }

    @Override
    public void windowClosing(WindowEvent event) {
        window.dispose();
    }
}
