package com.elrorio.ftpapplet;

import javax.swing.JTextField;

/** A text field of the site editor, whatever its name says. */
public class JComboBox2 extends JTextField {
    public JComboBox2(String text, FtpBrowser browser) {
        super(text);
        setBackground(browser.getFieldBackground());
        setForeground(browser.getFieldForeground());
    }
}
