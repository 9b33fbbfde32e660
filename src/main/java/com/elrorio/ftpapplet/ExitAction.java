/*
 * Ends the program only when the browser's root container is a JFrame: the session is closed
 * first, then the frame is hidden and disposed, and the JVM exits with status 1.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class ExitAction extends ActionBase implements Exitable {
    public ExitAction(ActionListener trigger, FtpBrowser env, String cmd) {
        super(trigger, env, cmd);
    }

    public void exit() {
        Container root = browser.getRootContainer();
        Container cntr = root;
        if (FtpBrowser.debugFlag || cntr instanceof JFrame) {
            if (!FtpBrowser.debugFlag)
                browser.closeSession();
            cntr = root;
            JFrame frame = (JFrame) cntr;
            frame.setVisible(false);
            frame.dispose();
            System.exit(1);
        }
    }
}
