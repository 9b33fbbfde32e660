package com.elrorio.ftpapplet;

import javax.swing.JPasswordField;

public class MaskedPasswordField extends JPasswordField {
    public MaskedPasswordField(String text, FtpBrowser browser) {
        super(text);
        setBackground(browser.getFieldBackground());
        setForeground(browser.getFieldForeground());
    }
}
