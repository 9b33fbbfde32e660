package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

/**
 * Ticks the anonymous box of the site editor when the user name typed is the anonymous one.
 */
class UserFieldFocusListener extends FocusAdapter {
    final SettingsPanel owner;

    UserFieldFocusListener(SettingsPanel owner) {
        this.owner = owner;
    }

    @Override
    public void focusLost(FocusEvent e) {
        String user = ((JTextComponent) e.getSource()).getText().trim();
        SettingsPanel.getAnonymousBox(owner).setSelected(user.equalsIgnoreCase("anonymous"));
    }
}
