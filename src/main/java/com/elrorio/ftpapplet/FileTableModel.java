package com.elrorio.ftpapplet;

import java.util.Collections;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel {
    private final String[] titles = new String[4];
    private Vector<ListItem> data = new Vector<ListItem>();
    private final HeaderMouseAdapter headerAdapter = new HeaderMouseAdapter(this);
    private int sortColumn = -1;
    private boolean descending = false;

    public void setColumnTitle(String title, int column) {
        titles[column] = title;
    }

    public HeaderMouseAdapter getHeaderAdapter() {
        return headerAdapter;
    }

    public void setData(Vector rows) {
        data = rows == null ? new Vector<ListItem>() : new Vector<ListItem>(rows);
        sortRows();
        fireTableDataChanged();
    }

    void sort(int column, boolean descending) {
        sortColumn = column;
        this.descending = descending;
        sortRows();
        fireTableDataChanged();
    }

    private void sortRows() {
        if (sortColumn < 0) {
            return;
        }
        int first = data.size() > 0 && data.get(0).getLevel() == 0 ? 1 : 0;
        List<ListItem> rest = data.subList(first, data.size());
        Collections.sort(rest, new EntryComparator(descending, sortColumn));
    }

    public int getRowCount() {
        return data.size();
    }

    public int getColumnCount() {
        return titles.length;
    }

    @Override
    public String getColumnName(int column) {
        return titles[column];
    }

    @Override
    public Class<?> getColumnClass(int column) {
        return column == 0 ? Icon.class : Object.class;
    }

    public Object getValueAt(int row, int column) {
        ListItem item = data.get(row);
        switch (column) {
        case 0:
            return item.getIcon();
        case 1:
            return item;
        case 2:
            return item.getSize();
        default:
            return item.getModified();
        }
    }
}
