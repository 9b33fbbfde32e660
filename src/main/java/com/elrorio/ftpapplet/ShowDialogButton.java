/*
 * An icon button for an InputTextField that opens the host's rename dialog for a local field and
 * its new-folder dialog for a remote one.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;

public class ShowDialogButton extends JButton implements ActionListener {
    private InputTextField owner; 

    public ShowDialogButton(InputTextField owner, ImageIcon disabledIcon, ImageIcon enabled) {
        setIcon(disabledIcon);
        this.owner = owner;
        // Registers itself as its own listener, so each click reaches actionPerformed below.
        super.addActionListener(this);
    }

    public void actionPerformed(ActionEvent e) {
        boolean z = FtpBrowser.debugFlag;
        if (!z) {
            if (!owner.isRemote()) {
                owner.host.showRenameDialog();
                return;
            }
        }
        owner.host.showNewFolderDialog();
    }
}
