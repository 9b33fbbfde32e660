package com.elrorio.ftpapplet;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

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
