/*
 * Shows the owning ClipboardPanel's popup menu at the pointer, relative to the clicked component,
 * when a mouse release is the platform's popup trigger.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class PopupMouseAdapter2 extends MouseAdapter {
    public PopupMouseAdapter2(ClipboardPanel panel) {
        super();
        owner = panel;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger())
            ClipboardPanel.getPopupMenu(owner).show(e.getComponent(), e.getX(), e.getY());
    }

    final ClipboardPanel owner;
}
