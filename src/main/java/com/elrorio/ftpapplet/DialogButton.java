/*
 * A BaseButton that also takes a key listener and passes all four arguments straight to the
 * superclass.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionListener;
import java.awt.event.KeyListener;

public class DialogButton extends BaseButton {

    public DialogButton(ActionListener listener, KeyListener keyListener, FtpBrowser host, String name) {
        super(listener, keyListener, host, name);
    }
}
