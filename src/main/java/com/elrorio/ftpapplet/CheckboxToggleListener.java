/*
 * Listener for a SettingsPanel checkbox that enables or disables the remote directory field and
 * its limit spinner together, and refills both with FileTransfer defaults when the box is ticked.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

import com.elrorio.filetransfer.FileTransfer;

 class CheckboxToggleListener
    implements ActionListener {

    final SettingsPanel owner;

    CheckboxToggleListener(SettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        JCheckBox checkbox = (JCheckBox) event.getSource();
        SettingsPanel.getRemoteDirField(owner).setEnabled(checkbox.isSelected());
        SettingsPanel.getRemoteDirLimitSpinner(owner).setEnabled(checkbox.isSelected());

        // With debugFlag off, unticking stops here so the disabled widgets keep their current
        // values; ticking resets the text to the formatted default directory before the spinner
        // gets the default limit.
        if (!FtpBrowser.debugFlag) {
            if (!checkbox.isSelected()) {
                return;
            }

            SettingsPanel.getRemoteDirField(owner).setText(DirectoryUpload.formatPath(FileTransfer.DEFAULT_REMOTE_DIR));
        }

        SettingsPanel.getRemoteDirLimitSpinner(owner).setLongValue(FileTransfer.DEFAULT_REMOTE_LIMIT
                .longValue());
    }
}
