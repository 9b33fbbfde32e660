/*
 * A named action control whose exit hook, with debugFlag off, shows the login dialog when it was
 * built with enabled false and the proxy dialog otherwise.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class ToggleActionButton extends ActionBase implements Exitable {

    public ToggleActionButton(ActionListener listener, FtpBrowser browser, String name, boolean enabled) {
        super(listener, browser, name);
        this.enabled = enabled;
        this.browser = browser;
    }

    boolean enabled = false;

    public void exit() {
        boolean z = FtpBrowser.debugFlag;
        if (!z) {
            if (!enabled) {
                browser.showLoginDialog();
                if (!z) {
                    return;
                }
            }
        }
        browser.showProxyDialog();
    }

}
