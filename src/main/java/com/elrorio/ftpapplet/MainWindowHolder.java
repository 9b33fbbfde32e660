/*
 * Creates a BrowsePanel once, at construction, and shows it when exit() is called, placed relative
 * to the browser's root frame. The panel gets the root container as its owner frame only when that
 * container is a JFrame and debugFlag is off. Otherwise it is built with a null owner.
 */
package com.elrorio.ftpapplet;

import java.awt.Container;
import java.awt.event.ActionListener;

import javax.swing.JFrame;

public class MainWindowHolder extends ActionBase implements Exitable {
    private BrowsePanel window = null;

    public MainWindowHolder(
            ActionListener listener,
            FtpBrowser     app,
            String         s) {
        super(listener, app, s);

        Container container = browser.getRootContainer();
        if (!FtpBrowser.debugFlag && container instanceof JFrame) {
            window = new BrowsePanel(browser, (JFrame)browser.getRootContainer());
        } else {
            window = new BrowsePanel(browser, null);
        }
    }

    public BrowsePanel getWindow() {
        return window;
    }

    public void exit() {
        // Positioning happens before setVisible, so the panel first appears at its final place.
        window.setLocationRelativeTo(browser.getRootFrame());
        window.setVisible(true);
    }
}
