/*
 * Modal confirmation dialog that shows a message label above an ActionBarPanel of buttons, laid
 * out with HIGLayout. One constructor translates labelKey for the message, and the other shows the
 * caller's text as given. Button actions and Enter key releases both go through handleEvent. A
 * DialogButton source closes the dialog and then either restarts the remote listing or deletes the
 * selected files, depending on dismissAll. A ListenerButton source only closes the dialog.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class PromptDialog2 extends JDialog implements ActionListener, KeyListener {
    /**
     * Picks the follow-up action on confirm: true restarts the remote listing and false deletes
     * the selected files.
     */
    private boolean dismissAll;
    private FtpBrowser app;
    private JLabel messageLabel;
    private JPanel contentPanel;
    private JPanel buttonPanel;
    ImageIcon icon;

    /**
     * Message key that the first constructor passes to translateMessage for the label text.
     */
    private static final String labelKey;

    // strings are stored XOR-masked and unmasked on class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 90;
                    break;
                case 1:
                    key = 85;
                    break;
                case 2:
                    key = 95;
                    break;
                case 3:
                    key = 2;
                    break;
                default:
                    key = 48;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        labelKey = "delete.confirm";
    }

    public PromptDialog2(
            FtpBrowser     app,
            boolean        dismissAll,
            JFrame         owner,
            String         title) {
        // The true flag makes the dialog modal, so input to the owner frame is blocked until
        // dispose is called.
        super(owner, title, true);

        this.app = app;
        this.dismissAll = dismissAll;

        app.centerWindow(this);
        setBackground(app.getBackgroundColor());

        messageLabel = new JLabel(app.translateMessage(labelKey));
        messageLabel.setForeground(app.getForegroundColor());

        // Three columns, with the content in column 2 between two columns of width 11.
        HIGLayout layout = new HIGLayout(new int[] { 11, 0, 11 }, new int[] { });
        HIGConstraints c = new HIGConstraints();
        contentPanel = new JPanel();
        contentPanel.setLayout(layout);
        buttonPanel = new ActionBarPanel(app, this, this);

        // The message goes in row 2 and the buttons in row 4, both in column 2, so row 3 separates
        // them.
        contentPanel.add(messageLabel, c.rc(2, 2));
        contentPanel.add(buttonPanel, c.rc(4, 2, ""));

        getContentPane().add(contentPanel);
        // pack sizes the dialog from the label and buttons, and it must run before
        // setLocationRelativeTo so placement uses the packed size.
        pack();

        // This runs after centerWindow, so it is the last positioning call and sets where the
        // dialog opens.
        setLocationRelativeTo(app.getRootFrame());
    }

    /**
     * Builds the same layout as the first constructor, but uses message verbatim instead of the
     * translated labelKey.
     */
    public PromptDialog2(
            FtpBrowser     app,
            boolean        dismissAll,
            JFrame         owner,
            String         title,
            String         message) {
        super(owner, title, true);

        this.app = app;
        this.dismissAll = dismissAll;

        app.centerWindow(this);
        setBackground(app.getBackgroundColor());

        messageLabel = new JLabel(message);
        messageLabel.setForeground(app.getForegroundColor());

        HIGLayout layout = new HIGLayout(new int[] { 11, 0, 11 }, new int[] { });
        HIGConstraints c = new HIGConstraints();
        contentPanel = new JPanel();
        contentPanel.setLayout(layout);
        buttonPanel = new ActionBarPanel(app, this, this);

        contentPanel.add(messageLabel, c.rc(2, 2));
        contentPanel.add(buttonPanel, c.rc(4, 2, ""));

        getContentPane().add(contentPanel);
        pack();

        setLocationRelativeTo(app.getRootFrame());
    }


    public void actionPerformed(ActionEvent ae) {
        handleEvent(ae);
    }

    public void keyReleased(KeyEvent ke) {
        // Only a release of Enter is handled, so holding Enter fires once, and every other key is
        // ignored.
        if(ke.getKeyCode() == KeyEvent.VK_ENTER) {
            handleEvent(ke);
        }
    }

    public void keyPressed (KeyEvent ke) { }
    public void keyTyped (KeyEvent ke) { }

    /**
     * Decides by the event's source alone, so a click and an Enter release on the same button have
     * the same effect.
     */
    private void handleEvent(AWTEvent e) {
        boolean debug = FtpBrowser.debugFlag;
        Object doo = e.getSource();
        boolean matched = doo instanceof DialogButton;

        if(!debug) {
            if(matched) {
                if(dismissAll) {
                    // The dialog is disposed before the follow-up call, so it is already closed
                    // while that work runs.
                    dispose();
                    app.startRemoteListing();
                } else {
                    dispose();
                    app.deleteSelectedFiles();
                }
                return;
            }
            // A source that is neither button type falls through without disposing, and the dialog
            // stays open.
            matched = doo instanceof ListenerButton;
        }

        if(matched) {
            dispose();
        }
    }
}
