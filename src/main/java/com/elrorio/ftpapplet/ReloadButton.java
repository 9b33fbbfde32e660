/*
 * A named button that registers itself with the browser as an exit hook at construction and
 * reloads the browser when that hook runs.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

/**
 * Reload
 */
public class ReloadButton extends BaseButton implements Exitable {

    public ReloadButton(ActionListener listener, FtpBrowser browser, String name) {
        super(listener, browser, name);
        browser.addExitable(this);
    }

    public void exit() {
        browser.reload();
    }
}
