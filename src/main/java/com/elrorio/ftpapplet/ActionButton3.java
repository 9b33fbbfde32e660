/*
 * Button action whose exit hook forwards to the FtpBrowser host; the confirmed flag fixed at
 * construction picks which of two host handlers runs.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

 public class ActionButton3 extends ActionBase implements Exitable {

    boolean confirmed = false;

    public ActionButton3(ActionListener listener, FtpBrowser host, String key,
                             boolean confirmed) {
        super(listener, host, key);
        this.confirmed = confirmed;
        this.browser = host;
    }

    public void exit() {
        boolean z = FtpBrowser.debugFlag;
        ActionButton3 ref = this;

        // With debugFlag off, an unconfirmed button calls handleAction and returns; every other
        // case falls through to handleConfirmedAction.
        if (!z && !ref.confirmed) {
            browser.handleAction();

            if (!z) {
                return;
            }
        }

        ref = this;
        ref.browser.handleConfirmedAction();
    }
}
