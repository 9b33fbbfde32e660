package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextArea;

/** A text area with a cut / copy / paste menu ({@link TextMouseHandler}). */
public class PopupTextArea extends JTextArea {
    private final JPopupMenu popupMenu = new JPopupMenu();
    private final JMenuItem cutItem;
    private final JMenuItem copyItem;
    private final JMenuItem pasteItem;

    public PopupTextArea(FtpBrowser browser) {
        cutItem = popupMenu.add(browser.translateMessage("edit.cut"));
        cutItem.addActionListener(e -> cut());
        copyItem = popupMenu.add(browser.translateMessage("edit.copy"));
        copyItem.addActionListener(e -> copy());
        pasteItem = popupMenu.add(browser.translateMessage("edit.paste"));
        pasteItem.addActionListener(e -> paste());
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

    /** The text on the clipboard, or null. */
    static Object getClipboardContents(PopupTextArea area) throws Exception {
        return Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }
}
