/*
 * Selects all text in the owner dialog's text field whenever a component with this listener
 * attached gains focus.
 */
package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

class SelectAllOnFocus extends FocusAdapter {

    SelectAllOnFocus(InputDialog2 dialog) {
        this.owner = dialog;
    }

    @Override
    public void focusGained(FocusEvent e) {
        InputDialog2.getTextField(this.owner).selectAll();
    }

    private final InputDialog2 owner;
}
