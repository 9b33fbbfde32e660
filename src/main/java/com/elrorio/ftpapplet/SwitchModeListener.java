/*
 * Sets the table's model to mode 1 on any action, then asks DataTable to update the table so the
 * change shows.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * SwitchModeListener
 */
class SwitchModeListener implements ActionListener {
    final DataTable table;

    SwitchModeListener(DataTable table) {
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        DataTable.getModel(table).setMode(1);
        DataTable.update(table);
    }
}
