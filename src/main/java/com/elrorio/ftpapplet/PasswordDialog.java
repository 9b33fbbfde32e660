package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends JDialog {
    private final JPasswordField passwordField = new JPasswordField(20);
    private boolean confirmed;
    private String password;

    public PasswordDialog(FtpBrowser browser, Frame owner, String message) {
        super(owner, browser.translateMessage("password.title"), true);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(browser.translateMessage("button.ok"));
        ok.addActionListener(new PasswordOkListener(this));
        JButton cancel = new JButton(browser.translateMessage("button.cancel"));
        cancel.addActionListener(new DialogCloseListener(this));
        passwordField.addActionListener(new PasswordOkListener(this));
        buttons.add(ok);
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(8, 8));
        content.add(new JLabel(message), BorderLayout.NORTH);
        content.add(passwordField, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        setContentPane(content);
        pack();
        setLocationRelativeTo(owner);
    }

    /** The typed password, flagged when OK was pressed. */
    public FlaggedValue ask() {
        setVisible(true);
        dispose();
        return new FlaggedValue(password, confirmed);
    }

    static JPasswordField getPasswordField(PasswordDialog dialog) {
        return dialog.passwordField;
    }

    static void setConfirmed(PasswordDialog dialog, boolean confirmed) {
        dialog.confirmed = confirmed;
    }

    static void setPassword(PasswordDialog dialog, String password) {
        dialog.password = password;
    }
}
