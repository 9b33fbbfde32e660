package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

public class PopupTextArea extends JTextArea {
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem cutItem;
    private final JMenuItem copyItem;
    private final JMenuItem pasteItem;

    public PopupTextArea(FtpBrowser browser) {
        cutItem = popupMenu.add(browser.translateMessage("edit.cut"));
        cutItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                cut();
            }
        });
        copyItem = popupMenu.add(browser.translateMessage("edit.copy"));
        copyItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                copy();
            }
        });
        pasteItem = popupMenu.add(browser.translateMessage("edit.paste"));
        pasteItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                paste();
            }
        });
        addMouseListener(new TextMouseHandler(this, null));
    }

    static JPopupMenu getPopupMenu(PopupTextArea area) {
        return area.popupMenu;
    }

    static JMenuItem getCutItem(PopupTextArea area) {
        return area.cutItem;
    }

    static JMenuItem getCopyItem(PopupTextArea area) {
        return area.copyItem;
    }

    static JMenuItem getPasteItem(PopupTextArea area) {
        return area.pasteItem;
    }

    static Object getClipboardContents(PopupTextArea area) throws Exception {
        return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
