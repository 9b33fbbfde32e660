/*
 * Window listener that forwards a window-closing event to its ActionHandler's closeWindow; all
 * other window events keep the WindowAdapter no-op defaults.
 */
package com.elrorio.ftpapplet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * The window adapter class
 *
 * @see java.awt.event.WindowAdapter
 */

class ClosingAdapter extends WindowAdapter
{
    final ActionHandler owner;
    ClosingAdapter(ActionHandler owner1)
    {
        owner = owner1;
    }

    public void windowClosing(WindowEvent event)
    {

        owner.closeWindow();

    }

}
