/*
 * Sets the table's model to mode 3 on any action, then has DataTable update the table so the new
 * mode is displayed.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * SwitchModeTwoListener
 */
class SwitchModeTwoListener implements ActionListener {
    final DataTable table;

    SwitchModeTwoListener(DataTable table) {
        this.table = table;
    }

    public void actionPerformed(ActionEvent e) {
        DataTable.getModel(table).setMode(3);
        DataTable.update(table);
    }
}
