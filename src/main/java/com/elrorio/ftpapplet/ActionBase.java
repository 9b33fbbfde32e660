package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * A menu command: its text is the translated key, its action goes to the listener (the browser),
 * which runs the subclass's {@link Exitable#exit()}.
 */
public class ActionBase extends JMenuItem {
    protected FtpBrowser browser;

    public ActionBase(ActionListener listener, FtpBrowser browser, String key) {
        super(browser.translateMessage(key));
        this.browser = browser;
        addActionListener(listener);
    }
}
