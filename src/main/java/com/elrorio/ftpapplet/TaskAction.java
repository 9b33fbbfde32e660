/*
 * Action whose exit closes one of two FtpBrowser task windows, chosen by the flag given at
 * construction: closeTaskWindow when false, closeAlternateTaskWindow when true.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;

public class TaskAction extends ActionBase implements Exitable {
    boolean alternate = false;

    public TaskAction(ActionListener listener, FtpBrowser appletRef,
            String path, boolean alt) {
        super(listener, appletRef, path);
        alternate = alt;
        browser = appletRef;
    }


    public void exit() {
        if (!alternate)
            browser.closeTaskWindow();
        else
            browser.closeAlternateTaskWindow();
    }
}
