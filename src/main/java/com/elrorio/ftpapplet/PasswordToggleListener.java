/*
 * Keeps a SettingsPanel's password field in step with its anonymous checkbox: ticking the box
 * empties and disables the field, unticking it enables the field again.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPasswordField;

 class PasswordToggleListener
    implements ActionListener {

    final SettingsPanel owner;

    PasswordToggleListener(SettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        boolean z = FtpBrowser.debugFlag;
        SettingsPanel p = owner;

        if (!z && SettingsPanel.getAnonymousBox(p).isSelected()) {
            SettingsPanel.getPasswordField(owner).setText("");
            p = owner;
        }

        JPasswordField field = SettingsPanel.getPasswordField(p);
        boolean selected = SettingsPanel.getAnonymousBox(owner).isSelected();

        // With debugFlag set neither the clearing nor this inversion happens, so the field's
        // enabled state follows the box directly.
        if (!z) {
            selected = !selected;
        }

        field.setEnabled(selected);
    }
}
