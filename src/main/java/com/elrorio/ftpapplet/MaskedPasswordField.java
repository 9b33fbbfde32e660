package com.elrorio.ftpapplet;

import javax.swing.JPasswordField;

/**
 * A password field of the site editor, in the configured field colours.
 */
public class MaskedPasswordField extends JPasswordField {
    public MaskedPasswordField(String text, FtpBrowser browser) {
        super(text);
        setBackground(browser.getFieldBackground());
        setForeground(browser.getFieldForeground());
    }
}
