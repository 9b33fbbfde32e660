/*
 * Cancel listener for a PasswordDialog: it clears the confirmed flag and the stored password, then
 * hides the dialog without disposing it.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DialogCloseListener implements ActionListener {

    final PasswordDialog owner;

    DialogCloseListener(PasswordDialog owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        PasswordDialog.setConfirmed(owner, false);
        PasswordDialog.setPassword(owner, null);
        owner.setVisible(false);
    }
}
