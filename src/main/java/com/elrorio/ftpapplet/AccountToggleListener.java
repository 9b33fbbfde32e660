package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;

/** The site editor's anonymous-account box: while it is ticked the account fields are off. */
class AccountToggleListener implements ActionListener {
    final SettingsPanel owner;

    AccountToggleListener(SettingsPanel owner, EmptyHolder tag) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        boolean enabled = !((AbstractButton) e.getSource()).isSelected();
        SettingsPanel.getAccountText(owner).setEnabled(enabled);
        SettingsPanel.getAccountButton(owner).setEnabled(enabled);
        SettingsPanel.getAccountPasswordField(owner).setEnabled(enabled);
    }
}
