/*
 * Shows a modal accept/cancel confirmation over the browser's root frame and records which button
 * closed it. The constructor builds the layout, then blocks in setVisible(true) until a button
 * handler hides the dialog, so a caller reads getResult only after construction returns. All
 * title, label and action-command text comes from the decoded strings table and passes through the
 * browser's translate and format methods.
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
 * Prompts the user to confirm a specific operation.
 */
public class ConfirmDialog2 extends JDialog
    implements ActionListener
{
    private JButton acceptButton = null;
    private JButton cancelButton = null;
    private JLabel messageLabel = null;
    private FtpBrowser context = null;
    /**
     * Stays CANCEL unless the accept command is handled.
     */
    private DialogChoice result = DialogChoice.CANCEL;

    /**
     * Index 5 is the title key, 4 the message pattern, 3 and 2 the accept and cancel labels, and 1
     * and 0 the accept and cancel action commands.
     */
    private static final String[] strings = {
        decode(""), decode(""), decode(""), decode(""), decode(""), decode("")
    };

    /** Decodes a string stored with a five-value XOR key. */
    private static String decode(String encoded)
    {
        // Each character is XORed with a key chosen by its index modulo 5, so index 7 uses key 14;
        // XOR with the same key restores the input.
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 2;
                    break;
                case 1:
                    key = 60;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 60;
                    break;
                default:
                    key = 83;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning makes equal decoded strings share one instance.
        return new String(chars).intern();
    }

    public ConfirmDialog2(FtpBrowser c, String message)
    {
        super(c.getRootFrame(), c.translateMessage(strings[5]));
        // The window close button does nothing, so only the two buttons end the modal wait.
        setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);

        this.context = c;
        setLayout(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;

        // Set message label.
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.weightx = 1.0;
        constraints.gridwidth = 3;
        constraints.insets = new Insets(0, 20, 0, 0);

        // The caller's message is the only argument passed to the format pattern.
        messageLabel = new JLabel(this.context.formatMessage(strings[4], new String[] { message }));
        add(messageLabel, constraints);

        // Create space for align controls.
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 1;
        constraints.weightx = 0.4;
        constraints.insets = new Insets(4, 0, 0, 0);
        // The fixed 150 by 25 filler in column 0, weighted 0.4 against 0.3 for each button, pushes
        // both buttons toward the right.
        add(Box.createRigidArea(new Dimension(150, 25)), constraints);

        // Set "accept" button.
        constraints.gridx = 1;
        constraints.gridy = 1;
        constraints.weightx = 0.3;
        constraints.insets = new Insets(4, 0, 0, 2);

        acceptButton = new JButton(this.context.translateMessage(strings[3]));
        acceptButton.addActionListener(this);
        acceptButton.setActionCommand(strings[1]);
        add(acceptButton, constraints);

        // Set "cancel" button.
        constraints.gridx = 2;
        constraints.gridy = 1;
        constraints.weightx = 0.3;
        constraints.insets = new Insets(4, 0, 0, 5);

        cancelButton = new JButton(this.context.translateMessage(strings[2]));
        cancelButton.addActionListener(this);
        cancelButton.setActionCommand(strings[0]);
        add(cancelButton, constraints);

        // Prepare display settings.
        acceptButton.requestFocus();
        setSize(350, 100);
        setResizable(false);
        // Modality is set before setVisible, which then blocks this constructor until a button
        // hides the dialog.
        setModal(true);
        setLocationRelativeTo(c.getRootFrame());
        setVisible(true);
    }

    public DialogChoice getResult()
    {
        return this.result;
    }

    public void actionPerformed(ActionEvent e)
    {
        boolean bb = FtpBrowser.debugFlag;

        // With the debug flag off, the cancel command sets CANCEL and hides at once; any other
        // command is then checked against accept.
        boolean matches = e.getActionCommand().equals(strings[0]);
        if (!bb) {
            if (matches) {
                result = DialogChoice.CANCEL;
                // Return control to waiting thread.
                setVisible(false);
                return;
            }
            matches = e.getActionCommand().equals(strings[1]);
        }

        if (matches) result = DialogChoice.ACCEPT;
        // The dialog is hidden even when neither command matched, leaving the result unchanged.
        setVisible(false);
    }

}
