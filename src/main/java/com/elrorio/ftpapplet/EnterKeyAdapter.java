/*
 * Passes Enter key releases to the owning tree panel and ignores every other key.
 */
package com.elrorio.ftpapplet;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class EnterKeyAdapter extends KeyAdapter
{
    final FileTreePanel owner;

    EnterKeyAdapter(FileTreePanel owner)
    {
        this.owner = owner;
    }

    public void keyReleased(KeyEvent keyEvent)
    {
        if(keyEvent.getKeyCode() == java.awt.event.KeyEvent.VK_ENTER) {
            owner.handleEnterKey(keyEvent);
        }
    }
}
