package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class HeaderRenderer extends JLabel implements TableCellRenderer {
    private int sortColumn = -1;
    private boolean descending = false;
    private final TriangleIcon up = new TriangleIcon(TriangleIcon.UP);
    private final TriangleIcon down = new TriangleIcon(TriangleIcon.DOWN);

    public HeaderRenderer(FtpBrowser browser) {
        setOpaque(true);
        setHorizontalTextPosition(LEADING);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        setFont(UIManager.getFont("TableHeader.font"));
        setBackground(UIManager.getColor("TableHeader.background"));
        setForeground(UIManager.getColor("TableHeader.foreground"));
    }

    void setSortColumn(int column, boolean descending) {
        sortColumn = column;
        this.descending = descending;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focused,
                                                   int row, int column) {
        String text = value == null ? "" : value.toString();
        if (table.convertColumnIndexToModel(column) == sortColumn) {
            setIcon(descending ? down : up);
        } else {
            setIcon(null);
        }
        setText(text);
        return this;
    }
}
