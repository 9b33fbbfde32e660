package com.elrorio.ftpapplet;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/** A window of name/value rows; the value of the selected row shows in full below. */
public class DataTable extends JDialog {
    private final Object[] columnNames;
    private final Object[][] rows;
    private final JTable table;
    private final PopupTextArea detailField;

    public DataTable(FtpBrowser browser, String title, Object[] columnNames, Object[][] rows) {
        super(browser.getRootFrame(), title);
        this.columnNames = columnNames;
        this.rows = rows;
        table = new JTable(new ValueTableModel(this));
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getSelectionModel().addListSelectionListener(new SelectionSyncListener(this));
        detailField = new PopupTextArea(browser);
        detailField.setEditable(false);
        detailField.setLineWrap(true);
        JPanel buttons = new JPanel();
        JButton next = new JButton(browser.translateMessage("details.fitNext"));
        next.addActionListener(new SwitchModeListener(this));
        buttons.add(next);
        JButton last = new JButton(browser.translateMessage("details.fitLast"));
        last.addActionListener(new SwitchModeTwoListener(this));
        buttons.add(last);
        JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(table),
                new JScrollPane(detailField));
        split.setResizeWeight(0.7);
        getContentPane().add(split, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    static Object[] getColumnNames(DataTable dataTable) {
        return dataTable.columnNames;
    }

    static Object[][] getRows(DataTable dataTable) {
        return dataTable.rows;
    }

    static JTable getTable(DataTable dataTable) {
        return dataTable.table;
    }

    static PopupTextArea getDetailField(DataTable dataTable) {
        return dataTable.detailField;
    }

    /** What the column-fitting buttons act on. */
    static DataTable getModel(DataTable dataTable) {
        return dataTable;
    }

    void setMode(int mode) {
        table.setAutoResizeMode(mode);
    }

    static void update(DataTable dataTable) {
        dataTable.table.revalidate();
        dataTable.table.repaint();
    }
}
