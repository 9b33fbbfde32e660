/*
 * Shows a modal overwrite prompt for a given message and records which of its three buttons was
 * pressed. The constructor builds the layout, registers itself as listener on every button and
 * ends by showing the dialog, which blocks until actionPerformed hides it; getResult then reports
 * the stored choice. All visible text comes from translation keys in labels, looked up through the
 * FtpBrowser passed in.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;

/**
 * Modal confirmation dialog offering yes, no and cancel choices.
 */
public class ConfirmDialog extends JDialog implements ActionListener {

    private JButton yesButton = null;

    private JButton noButton = null;

    private JButton cancelButton = null;

    private JLabel messageLabel = null;

    private FtpBrowser app = null;

    /**
     * What the user has decided to do
     */
    private DialogChoice result = DialogChoice.NO;

    /**
     * Indexes 0 to 2 are the action commands that actionPerformed matches, 3 is the title key, 4
     * to 6 are the button text keys and 7 is the message key formatted with the caller's message.
     */
    private static final String[] labels = {"no", "yes",
            "all",
            "overwrite.title", "overwrite.all",
            "overwrite.no", "overwrite.yes",
            "overwrite.message"};

    public ConfirmDialog(FtpBrowser app, String message) {
        super(app.getRootFrame(), app.translateMessage(labels[3]));
        // Closing the window through its frame controls does nothing, so the dialog is left only
        // through a button and result keeps its NO default until then.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        this.app = app;
        // Set layout
        setLayout(new GridBagLayout());
        GridBagConstraints gb = new GridBagConstraints();
        gb.fill = GridBagConstraints.HORIZONTAL;
        // Message
        gb.gridx = 0;
        gb.gridy = 0;
        gb.weightx = 1;
        // Row 0 holds the message across all four columns; row 1 holds a 100 by 25 spacer in
        // column 0 and the three buttons in columns 1 to 3.
        gb.gridwidth = 4;
        gb.insets = new Insets(0, 20, 0, 0);
        messageLabel = new JLabel(this.app.formatMessage(labels[7], new String[] {message}));
        add(messageLabel, gb);
        // Yes button
        gb.gridx = 0;
        gb.gridy = 1;
        gb.gridwidth = 1;
        gb.weightx = .1;
        gb.insets = new Insets(4, 0, 0, 0);
        add(Box.createRigidArea(new Dimension(100, 25)), gb);
        gb.gridx = 1;
        gb.gridy = 1;
        gb.weightx = .3;
        gb.insets = new Insets(4, 0, 0, 2);
        yesButton = new JButton(this.app.translateMessage(labels[6]));
        yesButton.addActionListener(this);
        yesButton.setActionCommand(labels[1]);
        add(yesButton, gb);
        // No button
        gb.gridx = 2;
        gb.gridy = 1;
        gb.weightx = .3;
        gb.insets = new Insets(4, 0, 0, 2);
        noButton = new JButton(this.app.translateMessage(labels[5]));
        noButton.addActionListener(this);
        noButton.setActionCommand(labels[0]);
        add(noButton, gb);
        // Cancel button
        gb.gridx = 3;
        gb.gridy = 1;
        gb.weightx = .3;
        gb.insets = new Insets(4, 0, 0, 5);
        // The third button carries the all command, which actionPerformed turns into YES_TO_ALL.
        cancelButton = new JButton(this.app.translateMessage(labels[4]));
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(labels[2]);
        add(cancelButton, gb);
        yesButton.requestFocus();
        setSize(350, 100);
        setResizable(false);
        // Modality must be set before setVisible(true), which then blocks the constructor until
        // actionPerformed hides the dialog, so the caller reads getResult only after a choice is
        // made.
        setModal(true);
        setLocationRelativeTo(app.getRootFrame());
        setVisible(true);
    }

    public DialogChoice getResult() {
        return result;
    }

    /**
     * With the debug flag off, the no, yes and all commands set NO, YES and YES_TO_ALL; with it
     * on, only the no command changes the result, to CANCEL. Every path ends by hiding the dialog,
     * which releases the blocked constructor.
     */
    public void actionPerformed(ActionEvent ae) {
        boolean b = FtpBrowser.debugFlag;
        if (!b) {
            if (ae.getActionCommand().equals(labels[0])) {
                result = DialogChoice.NO;
                setVisible(false);
                return;
            }
            if (ae.getActionCommand().equals(labels[1])) {
                result = DialogChoice.YES;
                setVisible(false);
                return;
            }
            if (ae.getActionCommand().equals(labels[2])) {
                result = DialogChoice.YES_TO_ALL;
            }
        } else if (ae.getActionCommand().equals(labels[0])) {
            result = DialogChoice.CANCEL;
        }
        setVisible(false);

    }

    /**
     * XORs each char with the five-entry mask, cycling by index so char 6 uses mask[1]; applying
     * it twice restores the input, and the result is interned.
     */
    private static String xorDecode(String s) {
        char[] mask = new char[] {8, 57, 82, 95, 19};
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % mask.length]);
        }
        return new String(chars).intern();
    }
}
