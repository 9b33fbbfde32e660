package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

import javax.swing.JButton;

public class BaseButton extends JButton {
    protected FtpBrowser browser;

    public BaseButton(ActionListener listener, KeyListener keyListener, FtpBrowser browser, String key) {
        this(listener, browser, key);
        addKeyListener(keyListener);
    }

    public BaseButton(ActionListener listener, FtpBrowser browser, String key) {
        super(browser.translateMessage(key));
        this.browser = browser;
        addActionListener(listener);
    }
}
