/*
 * Forwards any action event to ButtonPanel.deleteProfile for the panel given at construction,
 * ignoring the event's details.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProfileDeleteListener implements ActionListener {
    final ButtonPanel panel;

    ProfileDeleteListener(ButtonPanel panel) {
        this.panel = panel;
    }

    public void actionPerformed(ActionEvent e) {
        ButtonPanel.deleteProfile(panel);
    }
}
