/*
 * Lets the user pick a file for a SettingsPanel and copies its absolute path into the panel's
 * account text field.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JFileChooser;

 class FileBrowseListener
    implements ActionListener {

    final SettingsPanel owner;

    FileBrowseListener(SettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        JFileChooser chooser = new JFileChooser();

        // 0 is JFileChooser.APPROVE_OPTION; cancelling or closing the chooser leaves the field as
        // it was.
        if (0 == chooser.showOpenDialog(owner.getParent())) {
            File file = chooser.getSelectedFile();
            SettingsPanel.getAccountText(owner).setText(file.getAbsolutePath());
        }
    }
}
