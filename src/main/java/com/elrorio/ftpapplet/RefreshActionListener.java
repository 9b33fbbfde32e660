/*
 * Routes every action event to BrowsePanel's static refresh for the owning panel and ignores the
 * event's details.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RefreshActionListener implements ActionListener
{
    final BrowsePanel owner;

    RefreshActionListener(BrowsePanel owner)
    {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e)
    {
        BrowsePanel.refresh(owner);
    }
}
