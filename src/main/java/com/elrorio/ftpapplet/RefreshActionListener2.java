/*
 * Action listener that refreshes its ButtonPanel through the static ButtonPanel.refresh accessor
 * whenever its source fires.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

 class RefreshActionListener2
    implements ActionListener {

    final ButtonPanel owner;

    RefreshActionListener2(ButtonPanel owner) {
        this.owner = owner;
    }

    public void actionPerformed(ActionEvent event) {
        ButtonPanel.refresh(owner);
    }
}
