package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.text.JTextComponent;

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
