/*
 * Handles the clipboard panel's buttons by their action command: "clear" empties the panel's text
 * area, and "copy" puts its full text on the system clipboard.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardActionListener implements ActionListener {
    final ClipboardPanel panel;
    private static final String[] actionCommands = { "copy".intern(), "clear".intern() };

    ClipboardActionListener(ClipboardPanel clipboardpanel) {
        panel = clipboardpanel;
    }

    public void actionPerformed(ActionEvent e) {
        // Index 1 ("clear") is tested first. The command is compared with "copy" at index 0 only
        // if that test fails, and any other command does nothing.
        boolean matches = e.getActionCommand().equals(ClipboardActionListener.actionCommands[1]);
        if (!FtpBrowser.debugFlag) {
            if (matches) {
                panel.getTextArea().setText("");
                // Moves the caret to the end of the now-empty document, which is position 0.
                panel.getTextArea().setCaretPosition(panel.getTextArea().getDocument().getLength());
                return;
            }
            matches = e.getActionCommand().equals(ClipboardActionListener.actionCommands[0]);
        }
        if (matches) {
            StringSelection stringselection = new StringSelection(panel.getTextArea().getText());
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(stringselection, null);
        }
    }
}
