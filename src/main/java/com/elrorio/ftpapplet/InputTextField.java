/*
 * Path entry field bound to an FtpBrowser, serving either the local side or the remote side as
 * fixed at construction. Each constructor registers the field with the host as its local or remote
 * path field, styles it, and listens to its own keys and focus. The exit hook and the Enter key
 * turn the typed text into a directory change on the host; on a remote field backed by S3, Enter
 * first moves the S3 transfer's working directory and takes the path it reports.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;

import javax.swing.JTextField;

import com.elrorio.filetransfer.FileTransferException;
import com.elrorio.filetransfer.S3Transfer;

public class InputTextField extends JTextField
    implements Exitable, FocusListener, KeyListener {

    protected FtpBrowser host;
    private boolean remote;

    public InputTextField(FtpBrowser host, ActionListener listener,
                          boolean remote) {
        super(20);
        boolean z = FtpBrowser.debugFlag;

        this.host = host;
        this.remote = remote;
        addActionListener(listener);
        addKeyListener(this);
        addFocusListener(this);

        // With debugFlag set the local branch is skipped and every field registers as the remote
        // path field.
        if (!z && !remote) {
            host.setLocalPathField(this);
        }

        if (z || remote) {
            host.setRemotePathField(this);
        }

        setBackground(host.getFieldBackground());
        setForeground(host.getFieldForeground());
        setOpaque(false);
        setBorder(new FieldBorder(this, null));
    }

    public InputTextField(FtpBrowser host, ActionListener listener,
                          int columns, boolean remote) {
        // Same as the other constructor except for the column count, which is 20 there.
        super(columns);
        boolean z = FtpBrowser.debugFlag;

        this.host = host;
        this.remote = remote;
        addActionListener(listener);
        addKeyListener(this);
        addFocusListener(this);

        if (!z && !remote) {
            host.setLocalPathField(this);
        }

        if (z || remote) {
            host.setRemotePathField(this);
        }

        setBackground(host.getFieldBackground());
        setForeground(host.getFieldForeground());
        setOpaque(false);
        setBorder(new FieldBorder(this, null));
    }

    public void exit() {
        boolean z = FtpBrowser.debugFlag;
        InputTextField target = this;

        // A local field builds a File from the trimmed text and hands it to changeLocalDir; a
        // remote field, or any field when debugFlag is set, passes the text to
        // changeRemoteDirectory.
        if (!z && !target.remote) {
            File file = new File(getText());
            host.changeLocalDir(file);

            if (!z) {
                return;
            }
        }

        target = this;
        target.host.changeRemoteDirectory(getText());
    }

    public void focusGained(FocusEvent event) {
        // Selecting everything on focus lets typing replace the whole path; focusLost clears the
        // selection with select(0, 0).
        selectAll();
    }

    public void focusLost(FocusEvent event) {
        select(0, 0);
    }

    public boolean isRemote() {
        return remote;
    }

    @Override
    public void setText(String text) {
        // The leading space pads the shown path; getText trims it off again, along with any spaces
        // the user typed at either end.
        super.setText(" " + text);
    }

    @Override
    public String getText() {
        return super.getText().trim();
    }

    public void keyPressed(KeyEvent event) {
        boolean z = FtpBrowser.debugFlag;
        int keyCode = event.getKeyCode();

        // Key code 10 is VK_ENTER; local fields ignore it here and rely on the ActionListener,
        // which JTextField also fires on Enter.
        if (z || keyCode == 10) {
            InputTextField target = this;

            if (z || target.remote) {
                target = this;

                if (!z || keyCode != 0) {
                    String text = getText();
                    target = this;

                    if (!z) {
                        if (target.host.isS3Transfer()) {
                            S3Transfer transfer = (S3Transfer) this.host.getTransfer();
                            target = this;

                            if (!z) {
                                // A busy host skips the S3 step, so the typed text goes to
                                // changeRemoteDirectory unchanged.
                                if (!target.host.isBusy()) {
                                    try {
                                        S3Transfer tempTransfer = transfer;

                                        if (!z) {
                                            tempTransfer.changeWorkingDirectory(text);
                                            text = transfer.getCurrentDirectory();

                                            tempTransfer = transfer;
                                        }

                                        tempTransfer.refresh();
                                    } catch (FileTransferException ex) {
                                        // If changeWorkingDirectory throws, text keeps the typed
                                        // value; if only refresh throws, text already holds the
                                        // directory the transfer reported.
                                        ex.printStackTrace();
                                    }
                                }

                                target = this;
                            }
                        }

                        target = this;
                    }

                    target.host.changeRemoteDirectory(text);
                }
            }
        }
    }

    public void keyReleased(KeyEvent event) {
    }

    public void keyTyped(KeyEvent event) {
    }
}
