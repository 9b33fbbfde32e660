/*
 * A named action control, built through ActionBase, whose exit hook opens the browser's about
 * dialog.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * ActionButton
 */
public class ActionButton extends ActionBase implements Exitable {

    public ActionButton(ActionListener listener, FtpBrowser browser, String name) {
        super(listener, browser, name);
    }

    public void exit() {
        browser.showAboutDialog();
    }
}
