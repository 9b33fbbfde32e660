/*
 * Handles mouse input on the transfer table of an FtpSession. A popup gesture selects the row
 * under the pointer, makes its task the context menu's target and shows that menu. A double click
 * selects the row the same way and finishes that task's transfer. Both paths fetch the task from
 * the session's task model by row index.
 */
package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

class TableMouseHandler extends MouseAdapter {
    final FtpSession owner;
    private final JTable table;

    public TableMouseHandler(FtpSession owner, JTable table) {
        this.owner = owner;
        this.table = table;
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        // Swing reports the popup trigger on press on some platforms and on release on others, so
        // both events are routed to handlePopup.
        handlePopup(e);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        handlePopup(e);
    }

    private void handlePopup(MouseEvent e) {
        boolean z = FtpBrowser.debugFlag;
        // holds the trigger flag until it is replaced by the row under the pointer
        int row = e.isPopupTrigger() ? 1 : 0;
        if (!z) {
            if (row == 0) {
                return;
            }
            // rowAtPoint returns -1 below the last row, which ends the gesture at the check below.
            row = table.rowAtPoint(e.getPoint());
        }
        int column = table.columnAtPoint(e.getPoint());
        int checked = row;
        if (!z) {
            if (checked < 0) {
                return;
            }
            // With debugFlag off, the column check decides: a point to the right of the last
            // column gives -1, so nothing is selected or shown.
            checked = column;
        }
        if (checked >= 0) {
            table.clearSelection();
            table.setRowSelectionInterval(row, row);
            TransferTask target = FtpSession.getTaskModel(owner).getRow(row);
            FtpSession.getContextMenu(owner).setTarget(target);
            FtpSession.getContextMenu(owner).show(e.getComponent(), e.getX(), e.getY());
        }
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        boolean z = FtpBrowser.debugFlag;
        // holds the click count until it is replaced by the row under the pointer
        int row = e.getClickCount();
        if (!z) {
            // Only double clicks act; a click count of 1 or 3 returns here.
            if (row != 2) {
                return;
            }
            row = table.rowAtPoint(e.getPoint());
        }
        int column = table.columnAtPoint(e.getPoint());
        int checked = row;
        if (!z) {
            if (checked < 0) {
                return;
            }
            checked = column;
        }
        if (checked >= 0) {
            table.clearSelection();
            table.setRowSelectionInterval(row, row);
            TransferTask target = FtpSession.getTaskModel(owner).getRow(row);
            FtpSession.getContextMenu(owner).setTarget(target);
            target.finishTransfer();
        }
    }
}
