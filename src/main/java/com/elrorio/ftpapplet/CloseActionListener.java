/*
 * Forwards every action event to the owning handler's close method and ignores the event's
 * contents.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class CloseActionListener implements ActionListener
{
    final ActionHandler owner;

    CloseActionListener(ActionHandler owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent evt)
    {
        owner.close();
    }
}
