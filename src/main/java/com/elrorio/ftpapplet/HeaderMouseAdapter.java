package com.elrorio.ftpapplet;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

public class HeaderMouseAdapter extends MouseAdapter {
    private final FileTableModel model;
    private JTable table;
    private HeaderRenderer renderer;
    private int column = -1;
    private boolean descending = false;

    HeaderMouseAdapter(FileTableModel model) {
        this.model = model;
    }

    public void install(JTable table) {
        this.table = table;
    }

    public void install(HeaderRenderer renderer) {
        this.renderer = renderer;
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        int viewColumn = table.getTableHeader().columnAtPoint(e.getPoint());
        if (viewColumn < 0 || !table.isEnabled()) {
            return;
        }
        int clicked = table.convertColumnIndexToModel(viewColumn);
        descending = clicked == column ? !descending : false;
        column = clicked;
        renderer.setSortColumn(column, descending);
        model.sort(column, descending);
        table.getTableHeader().repaint();
    }
}
