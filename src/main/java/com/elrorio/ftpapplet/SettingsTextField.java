package com.elrorio.ftpapplet;

import javax.swing.JTextField;

/** A text field of the site editor in the browser's field colours. */
public class SettingsTextField extends JTextField {
    public SettingsTextField(String text, FtpBrowser browser) {
        super(text);
        setBackground(browser.getFieldBackground());
        setForeground(browser.getFieldForeground());
    }
}
