package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/** A menu command: the listener (the browser) runs the subclass's Exitable.exit(). */
public class ActionBase extends JMenuItem {
    protected FtpBrowser browser;

    public ActionBase(ActionListener listener, FtpBrowser browser, String key) {
        super(browser.translateMessage(key));
        this.browser = browser;
        addActionListener(listener);
    }
}
