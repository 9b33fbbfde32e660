package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellRenderer;

/** The remote file table, the twin of FileTablePanel. */
public class FileTablePanel2 extends RoundedPanel {
    private final FtpBrowser browser;
    private final FileTableModel model = new FileTableModel();
    private final JTable table;
    private final SizeCellRenderer sizeRenderer;
    private final DateCellRenderer dateRenderer;
    private final String sizeTitle;
    private final String dateTitle;
    private Vector data;

    public FileTablePanel2(FtpBrowser browser) {
        super(browser);
        this.browser = browser;
        setLayout(new GridLayout(1, 0));
        sizeRenderer = new SizeCellRenderer(browser);
        dateRenderer = new DateCellRenderer(browser);
        HeaderRenderer headerRenderer = new HeaderRenderer(browser);
        sizeTitle = browser.translateMessage("column.size");
        dateTitle = browser.translateMessage("column.modified");
        model.setColumnTitle(browser.translateMessage("column.type"), 0);
        model.setColumnTitle(browser.translateMessage("column.name"), 1);
        model.setColumnTitle(sizeTitle, 2);
        model.setColumnTitle(dateTitle, 3);
        table = new ColumnRendererTable2(this, model);
        model.getHeaderAdapter().install(table);
        model.getHeaderAdapter().install(headerRenderer);
        table.getTableHeader().addMouseListener(model.getHeaderAdapter());
        for (int x = 0; x < 4; x++) {
            table.getColumnModel().getColumn(x).setHeaderRenderer(headerRenderer);
        }
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        table.setIntercellSpacing(new Dimension(0, 0));
        table.setPreferredScrollableViewportSize(new Dimension(200, browser.getViewportHeight()));
        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    openSelected();
                }
            }
        });
        table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    openSelected();
                }
            }
        });
        OptionsPanel drop = new OptionsPanel(browser);
        table.setTransferHandler(drop);
        JScrollPane scrollPane = new JScrollPane(table);
        scrollPane.setTransferHandler(drop);
        scrollPane.getViewport().setBackground(Color.WHITE);
        add(scrollPane);
        init();
    }

    private void openSelected() {
        int row = table.getSelectedRow();
        if (row >= 0 && table.isEnabled()) {
            ListItem item = (ListItem) model.getValueAt(row, 1);
            if (item.getType() == 1) {
                browser.changeRemoteDirectory(item.getName());
            }
        }
    }

    public void setItems(Vector items) {
        data = items;
        SwingUtilities.invokeLater(new DataRefreshTask(this));
    }

    public void setPath(String path) {
        browser.setRemotePathText(path);
    }

    public void setColumnWidths(double[] widths) {
        double total = 0.0;
        for (double width : widths) {
            total += width;
        }
        int available = getPreferredSize().width;
        for (int x = 0; x < table.getColumnModel().getColumnCount(); x++) {
            table.getColumnModel().getColumn(x).setPreferredWidth((int) (available * (widths[x] / total)));
        }
    }

    public void refresh() {
        revalidate();
        repaint();
    }

    static JTable getTable(FileTablePanel2 panel) {
        return panel.table;
    }

    static String getFirstColumnName(FileTablePanel2 panel) {
        return panel.sizeTitle;
    }

    static TableCellRenderer getFirstColumnRenderer(FileTablePanel2 panel) {
        return panel.sizeRenderer;
    }

    static String getSecondColumnName(FileTablePanel2 panel) {
        return panel.dateTitle;
    }

    static TableCellRenderer getSecondColumnRenderer(FileTablePanel2 panel) {
        return panel.dateRenderer;
    }

    static FileTableModel getModel(FileTablePanel2 panel) {
        return panel.model;
    }

    static Vector getData(FileTablePanel2 panel) {
        return panel.data;
    }
}
