/*
 * Forwards any action event to ButtonPanel.editProfile for the panel given at construction,
 * ignoring the event itself.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfileActionListener implements ActionListener {
    final ButtonPanel panel;

    ProfileActionListener(ButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ButtonPanel.editProfile(panel);
    }
}
