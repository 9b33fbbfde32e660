package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

class RemoteLimitBrowseListener implements ActionListener {
    final SettingsPanel owner;

    RemoteLimitBrowseListener(SettingsPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        FtpBrowser browser = SettingsPanel.getContext(owner);
        if (browser.isConnected()) {
            new FileTreePanel(browser, SwingUtilities.getWindowAncestor(owner), SettingsPanel.getRemoteLimitField(owner))
                    .setVisible(true);
            return;
        }
        String path = JOptionPane.showInputDialog(owner,
                SettingsPanel.getContext(owner).translateMessage("site.remoteLimit"),
                SettingsPanel.getRemoteLimitField(owner).getText());
        if (path != null) {
            SettingsPanel.getRemoteLimitField(owner).setText(path.trim());
        }
    }
}
