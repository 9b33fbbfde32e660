package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFileChooser;

class LocalDirBrowseListener implements ActionListener {
    final SettingsPanel owner;

    LocalDirBrowseListener(SettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser(SettingsPanel.getLocalDirField(owner).getText());
        chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            SettingsPanel.getLocalDirField(owner).setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
