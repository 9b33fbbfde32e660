/*
 * A JTable for a FileTablePanel2 that fits its columns to a wide viewport and draws the panel's
 * two named columns with the panel's own renderers.
 */
package com.elrorio.ftpapplet;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

class ColumnRendererTable2 extends JTable {
    ColumnRendererTable2(FileTablePanel2 panel, TableModel model) {
        super(model);
        owner = panel;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        int mode = autoResizeMode;
        if (!FtpBrowser.debugFlag) {
            // Tracking needs auto-resize turned on and a viewport wider than the preferred width:
            // a 900-pixel viewport over a 700-pixel table stretches the table, while a 500-pixel
            // one scrolls it.
            if (mode != 0 && getParent() instanceof JViewport) {
                return ((JViewport) getParent()).getWidth() > getPreferredSize().width;
            }
            return false;
        }
        return (mode & 1) != 0;
    }

    @Override
    public TableCellRenderer getCellRenderer(int x, int z) {
        // Renderers follow the column identifier, not its position, so a moved column keeps its
        // renderer; a null identifier gets the default renderer.
        Object identifier = FileTablePanel2.getTable(owner).getColumnModel().getColumn(z).getIdentifier();
        boolean flag = FtpBrowser.debugFlag;
        if (!flag) {
            if (identifier == null) {
                return super.getCellRenderer(x, z);
            }
        }
        boolean matches = identifier.toString().equals(FileTablePanel2.getFirstColumnName(owner));
        if (!flag) {
            if (matches)
                return FileTablePanel2.getFirstColumnRenderer(owner);
            matches = identifier.toString().equals(FileTablePanel2.getSecondColumnName(owner));
        }
        if (matches)
            return FileTablePanel2.getSecondColumnRenderer(owner);
        return super.getCellRenderer(x, z);
    }

    final FileTablePanel2 owner;
}
