/*
 * Sets up an ActionBase panel that keeps a reference to its browser, and implements Exitable by
 * handing exit() over to the browser's exitBrowser().
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ActionPanel extends ActionBase implements Exitable {

    public ActionPanel(ActionListener actionlistener, FtpBrowser browser, String s) {
        super(actionlistener, browser, s);
        this.browser = browser;
    }

    public void exit() {
        browser.exitBrowser();
    }
}
