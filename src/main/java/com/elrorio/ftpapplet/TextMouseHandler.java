/*
 * Shows the cut, copy and paste popup menu of a PopupTextArea on the platform's popup gesture,
 * first enabling each item to match the current selection and clipboard.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

class TextMouseHandler extends MouseAdapter {
    final PopupTextArea owner;

    private TextMouseHandler(PopupTextArea host) {
        this.owner = host;
    }

    /**
     * The marker argument is ignored, and construction goes through the private constructor.
     */
    TextMouseHandler(PopupTextArea host, EmptyMarker marker) {
        this(host);
    }

    /**
     * With debugFlag off, cut and copy are enabled only while text is selected, and paste only
     * while clipboard contents are available.
     */
    private void updateMenuState() {
        boolean z = FtpBrowser.debugFlag;
        String selectedText = owner.getSelectedText();
        if (!z) {
            if (selectedText == null) {
                PopupTextArea.getCutItem(owner).setEnabled(false);
                PopupTextArea.getCopyItem(owner).setEnabled(false);
                if (z) {
                    PopupTextArea.getCutItem(owner).setEnabled(true);
                    PopupTextArea.getCopyItem(owner).setEnabled(true);
                }
            } else {
                PopupTextArea.getCutItem(owner).setEnabled(true);
                PopupTextArea.getCopyItem(owner).setEnabled(true);
            }
        } else {
            PopupTextArea.getCopyItem(owner).setEnabled(true);
        }
        // Reading the clipboard can throw, for instance when it is unavailable; any exception
        // leaves paste disabled rather than stopping the menu from showing.
        try {
            if (!z && PopupTextArea.getClipboardContents(owner) != null) {
                PopupTextArea.getPasteItem(owner).setEnabled(true);
                return;
            }
            PopupTextArea.getPasteItem(owner).setEnabled(false);
        } catch (Exception e) {
            PopupTextArea.getPasteItem(owner).setEnabled(false);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            updateMenuState();
            PopupTextArea.getPopupMenu(owner).show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            updateMenuState();
            PopupTextArea.getPopupMenu(owner).show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
