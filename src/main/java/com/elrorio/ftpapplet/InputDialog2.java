/*
 * Modal dialog that shows a label and a prefilled text field and hands the typed value back to the
 * FtpBrowser owner, together with the original text and the ListItem it concerns. A button, the
 * field's action or a released Enter key all lead into handleEvent. It calls either a confirming
 * or a direct apply on the owner, while the other button type asks the owner to close the dialog.
 * The owner also supplies every colour and the centring.
 */
package com.elrorio.ftpapplet;

import cz.autel.dmi.HIGConstraints;
import cz.autel.dmi.HIGLayout;

import java.awt.AWTEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InputDialog2 extends JDialog implements ActionListener, KeyListener {
    private JLabel label;
    private JTextField textField;
    private JPanel panel;
    private ActionBarPanel buttons;
    private FtpBrowser owner;
    private String text;
    private boolean confirmFirst;
    /**
     * The entry the input applies to. It is passed back unchanged to the owner and can be replaced
     * through setEntry before the next submit.
     */
    private ListItem entry;

    /**
     * Takes its label from the owner's translation of stringKey and is otherwise identical to the
     * constructor that accepts labelText.
     */
    public InputDialog2(FtpBrowser owner, ListItem entry, String title, boolean confirmFirst, JFrame parent, String header) {
        super(parent, header, true);

        this.owner = owner;
        this.entry = entry;
        owner.centerWindow(this);
        // title does double duty: it prefills the field and is kept in text, which is later passed
        // to the owner as the first argument beside the edited value.
        this.text = title;
        this.confirmFirst = confirmFirst;
        setBackground(owner.getBackgroundColor());

        HIGLayout layout = new HIGLayout(new int[]{
            11,
            0,
            11
        }, new int[]{
        });
        HIGConstraints con = new HIGConstraints();
        getContentPane().setLayout(layout);

        panel = new JPanel();
        label = new JLabel(owner.translateMessage(stringKey));
        label.setForeground(owner.getForegroundColor());
        textField = new JTextField(title, 20);
        textField.setBackground(owner.getFieldBackground());
        textField.setForeground(owner.getFieldForeground());
        textField.addActionListener(this);

        panel.add(label);
        panel.add(textField);
        getContentPane().add(panel, con.rc(2, 2));

        buttons = new ActionBarPanel(
                owner, this, this, textField.getPreferredSize()
        );
        // con.rc places components by row and column in the HIGLayout: the text panel goes in row
        // 2 and the button bar in row 4, both in column 2.
        getContentPane().add(buttons, con.rc(4, 2, ""));

        pack();

        textField.addFocusListener(new SelectAllOnFocus(this));
    }

    public InputDialog2(FtpBrowser owner, ListItem entry, String title, boolean confirmFirst, JFrame parent, String header, String labelText) {
        super(parent, header, true);

        this.owner = owner;
        this.entry = entry;
        owner.centerWindow(this);
        this.text = title;
        this.confirmFirst = confirmFirst;
        setBackground(owner.getBackgroundColor());

        HIGLayout layout = new HIGLayout(new int[]{
            11,
            0,
            11
        }, new int[]{
        });
        HIGConstraints con = new HIGConstraints();
        getContentPane().setLayout(layout);

        panel = new JPanel();
        label = new JLabel(labelText);
        label.setForeground(owner.getForegroundColor());
        textField = new JTextField(title, 20);
        textField.setBackground(owner.getFieldBackground());
        textField.setForeground(owner.getFieldForeground());
        textField.addActionListener(this);

        panel.add(label);
        panel.add(textField);
        getContentPane().add(panel, con.rc(2, 2));

        buttons = new ActionBarPanel(
                owner, this, this, textField.getPreferredSize()
        );
        getContentPane().add(buttons, con.rc(4, 2, ""));

        pack();

        textField.addFocusListener(new SelectAllOnFocus(this));
    }

    public ListItem getEntry() {
        return entry;
    }

    public void setEntry(ListItem entry) {
        this.entry = entry;
    }

    public void selectText() {
        textField.selectAll();
    }

    /**
     * Updates both the stored original text and the visible field, then moves focus to the field,
     * so the next submit reports this value as the original.
     */
    public void setText(String text) {
        this.text = text;
        textField.setText(text);
        textField.requestFocus();
    }

    public void setConfirmFirst(boolean confirmFirst) {
        this.confirmFirst = confirmFirst;
    }

    public void actionPerformed(ActionEvent e) {
        handleEvent(e);
    }

    /**
     * Only a release of Enter submits; other keys are ignored, and keyPressed and keyTyped do
     * nothing.
     */
    public void keyReleased(KeyEvent e) {
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            handleEvent(e);
        }
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    private void handleEvent(AWTEvent event) {
        Object source = event.getSource();
        // A DialogButton or the text field itself counts as a submit. The field text is read at
        // this moment, not when the dialog opened.
        if (source instanceof DialogButton || source instanceof JTextField) {
            String inputString = textField.getText();
            if (confirmFirst) {
                owner.confirmAndApplyInput(text, inputString, entry);
            } else {
                owner.applyInput(text, inputString, entry);
            }
            // Returning here keeps a submit from also being treated as a close request.
            return;
        }

        // A ListenerButton source closes the dialog through the owner; a source of any other type
        // does nothing.
        if (source instanceof ListenerButton) {
            owner.closeRenameDialog();
        }
    }
    private static final String stringKey = "rename.label";

    /**
     * Static package-level accessor that lets other classes in this package reach the private
     * field.
     */
    static JTextField getTextField(InputDialog2 obj) {
        return obj.textField;
    }
}
