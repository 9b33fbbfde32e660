package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Ends the in-place rename of a site when its name field loses the focus, keeping the typed name.
 */
class RenameFocusListener extends FocusAdapter {
    final FocusTreeCellEditor editor;

    RenameFocusListener(FocusTreeCellEditor editor) {
        this.editor = editor;
    }

    @Override
    public void focusLost(FocusEvent e) {
        editor.stopCellEditing();
    }
}
