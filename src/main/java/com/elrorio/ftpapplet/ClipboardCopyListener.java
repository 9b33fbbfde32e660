/*
 * Responds to action events for the FtpSession it was built with by matching each command string
 * against strings; a match either clears that session's text component or copies its text to the
 * system clipboard, and other commands are ignored.
 */
package com.elrorio.ftpapplet;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ClipboardCopyListener implements ActionListener {
    /**
     * With debugFlag false, "clear" is tested first and returns after setting the text to null, so
     * only a "copy" command reaches the clipboard step; equals is case-sensitive, so "Copy"
     * matches nothing.
     */
    public void actionPerformed(ActionEvent e) {
        boolean flag = FtpBrowser.debugFlag;
        boolean matches = e.getActionCommand().equals(ClipboardCopyListener.strings[1]);
        if (!flag) {
            if (matches) {
                FtpSession.getTextComponent(owner).setText(null);
                return;
            }
            matches = e.getActionCommand().equals(ClipboardCopyListener.strings[0]);
        }
        // A null clipboard owner means nothing is notified when later contents replace this text.
        if (matches)
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection((FtpSession.getTextComponent(owner)).getText()), null);
    }

    private ClipboardCopyListener(FtpSession session) {
        owner = session;
    }

    ClipboardCopyListener(FtpSession session, EmptyHolder accesshelper) {
        this(session);
    }

    /**
     * Strings are stored XOR-masked with a repeating five-value key.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 120;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 82;
                    break;
                default:
                    key = 13;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    final FtpSession owner;
    private static final String strings[] = {"copy", "clear"};

}
