package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JFileChooser;
import javax.swing.JTextField;

class KeyPanelActionListener implements ActionListener {
    final SettingsPanel owner;

    KeyPanelActionListener(SettingsPanel owner, EmptyHolder tag) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent e) {
        if ("keyBrowse".equals(e.getActionCommand())) {
            choose(SettingsPanel.getKeyFileChooser(owner), SettingsPanel.getKeyPathField(owner));
        } else if ("certBrowse".equals(e.getActionCommand())) {
            choose(SettingsPanel.getCertFileChooser(owner), SettingsPanel.getCertFileField(owner));
        } else {
            boolean enabled = ((AbstractButton) e.getSource()).isSelected();
            Component[] fields = { SettingsPanel.getKeyPathField(owner), SettingsPanel.getKeyPathLabel(owner),
                    SettingsPanel.getKeyPassField(owner), SettingsPanel.getKeyPassLabel(owner),
                    SettingsPanel.getKeyBrowseButton(owner), SettingsPanel.getCertPathLabel(owner),
                    SettingsPanel.getCertPathField(owner), SettingsPanel.getCertFileLabel(owner),
                    SettingsPanel.getCertFileField(owner), SettingsPanel.getCertBrowseButton(owner),
                    SettingsPanel.getKeyOptionBox(owner) };
            for (Component field : fields) {
                if (field != null) {
                    field.setEnabled(enabled);
                }
            }
        }
    }

    private void choose(JFileChooser chooser, JTextField target) {
        if (chooser != null && chooser.showOpenDialog(owner) == JFileChooser.APPROVE_OPTION) {
            target.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }
}
