package com.elrorio.ftpapplet;

import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class SizeCellRenderer extends DefaultTableCellRenderer {
    private static final String[] UNITS = { " B", " KB", " MB", " GB", " TB" };

    public SizeCellRenderer(FtpBrowser browser) {
        setHorizontalAlignment(SwingConstants.RIGHT);
    }

    @Override
    protected void setValue(Object value) {
        if (!(value instanceof Long)) {
            setText("");
            return;
        }
        double size = ((Long) value).longValue();
        int unit = 0;
        while (size >= 1024 && unit < UNITS.length - 1) {
            size /= 1024;
            unit++;
        }
        setText(unit == 0 ? (long) size + UNITS[0] : String.format("%.1f%s", size, UNITS[unit]));
    }
}
