package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

/** The client-certificate window: KeyStoreLoader runs its OK and Cancel. */
public class BrowsePanel extends JDialog implements KeyStoreDialog, ActionHandler {
    private final FtpBrowser browser;
    private final JTextField pathField = new JTextField(30);
    private final JPasswordField passwordField = new JPasswordField(30);
    private OperationListener listener;

    public BrowsePanel(FtpBrowser browser, JFrame owner) {
        super(owner, browser.translateMessage("cert.title"), true);
        this.browser = browser;
        browser.registerDialog(this);
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        addWindowListener(new ClosingAdapter(this));

        JButton browse = new JButton(browser.translateMessage("site.browse"));
        browse.addActionListener(new FileChooserListener(this, new JFileChooser(), pathField));
        passwordField.addActionListener(new DelegatingActionListener(this));
        JPanel fields = new JPanel(new GridBagLayout());
        fields.setOpaque(false);
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(4, 4, 4, 4);
        c.fill = GridBagConstraints.HORIZONTAL;
        fields.add(label("cert.path"), c);
        fields.add(pathField, c);
        fields.add(browse, c);
        c.gridy = 1;
        fields.add(label("cert.password"), c);
        fields.add(passwordField, c);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.setOpaque(false);
        buttons.add(button("cert.reset", new RefreshActionListener(this)));
        buttons.add(button("button.ok", new DelegatingActionListener(this)));
        buttons.add(button("button.cancel", new CloseActionListener(this)));
        getContentPane().add(fields, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
        refresh(this);
    }

    private JLabel label(String key) {
        JLabel label = new JLabel(browser.translateMessage(key));
        browser.styleComponent(label);
        return label;
    }

    private JButton button(String key, java.awt.event.ActionListener action) {
        JButton button = new JButton(browser.translateMessage(key));
        button.addActionListener(action);
        return button;
    }

    /** Empties the fields and lets a new {@link KeyStoreLoader} run OK and Cancel. */
    static void refresh(BrowsePanel panel) {
        new KeyStoreLoader(panel).start();
    }

    public void setPath(String path) {
        pathField.setText(path);
    }

    public String getPath() {
        return pathField.getText();
    }

    public void setPassword(String password) {
        passwordField.setText(password);
    }

    public char[] getPassword() {
        return passwordField.getPassword();
    }

    public void setListener(OperationListener listener) {
        this.listener = listener;
    }

    public void handleAction() {
        listener.onStart(this);
    }

    public void closeWindow() {
        listener.onStop(this);
    }

    public void close() {
        setVisible(false);
    }

    private void showMessage(String message) {
        JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.ERROR_MESSAGE);
    }

    public void showError(Exception e) {
        showMessage(e.getMessage() != null ? e.getMessage() : e.toString());
    }

    public void showMissingPath() {
        showMessage(browser.translateMessage("cert.missingPath"));
    }

    public void showWrongPassword() {
        showMessage(browser.translateMessage("cert.wrongPassword"));
    }
}
