/*
 * Keeps the settings panel's remote-limit field and button enabled exactly while the remote-limit
 * checkbox is selected. It re-reads the box on every action event through SettingsPanel's static
 * accessors.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EnableToggleListener implements ActionListener {
    final SettingsPanel panel;

    EnableToggleListener(SettingsPanel settingspanel) {
        this.panel = settingspanel;
    }

    public void actionPerformed(ActionEvent e) {
        SettingsPanel.getRemoteLimitField(this.panel).setEnabled(SettingsPanel.getRemoteLimitBox(this.panel).isSelected());
        SettingsPanel.getRemoteLimitButton(this.panel).setEnabled(SettingsPanel.getRemoteLimitBox(this.panel).isSelected());
    }
}
