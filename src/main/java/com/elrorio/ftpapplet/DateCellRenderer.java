/*
 * Renders table cells that hold dates as formatted text in a plain font. Each render first lets
 * DefaultTableCellRenderer apply its colours and borders, then replaces the text with the
 * formatted value and, when a browser is attached, takes the horizontal alignment from it. The
 * pattern comes from the browser's getStatusText() when that is set; otherwise a shared yyyy-MM-dd
 * HH:mm format is used.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Font;
import java.text.SimpleDateFormat;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class DateCellRenderer extends DefaultTableCellRenderer {
    /**
     * Shared by every instance that has no custom pattern. SimpleDateFormat is not synchronized,
     * so this object is only suitable for use on one thread.
     */
    public static SimpleDateFormat defaultFormat = null;
    private FtpBrowser settings = null;

    private static final String datePattern = "yyyy-MM-dd HH:mm";
    
    static {
        defaultFormat = new SimpleDateFormat(datePattern);
    }

    public DateCellRenderer() {
        super();
        Font f = getFont();
        if (FtpBrowser.debugFlag || f != null)
            setFont(f.deriveFont(Font.PLAIN));
        else
            setFont(new Font(null));
    }

    public DateCellRenderer(FtpBrowser settings) {
        super();
        Font f = getFont();
        if (FtpBrowser.debugFlag || f != null)
            setFont(f.deriveFont(Font.PLAIN));
        else
            setFont(new Font(null));
        this.settings = settings;
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean f, int x, int y) {
        super.getTableCellRendererComponent(table, value, selected, f, x, y);
        if (FtpBrowser.debugFlag || value != null) {
            // format() accepts a Date or a Number. The default pattern keeps hours and minutes but
            // drops seconds.
            setText(value != null ? getDateFormat().format(value) : "");
        }

        if (FtpBrowser.debugFlag || settings != null) {
            // The returned code must be a SwingConstants alignment such as LEFT, CENTER or RIGHT;
            // otherwise setHorizontalAlignment throws IllegalArgumentException.
            setHorizontalAlignment(settings.getTransferModeCode());
        }
        return this;
    }
    
    public SimpleDateFormat getDateFormat() {
        if (settings == null || settings.getStatusText() == null) {
            return defaultFormat;
        } else {
            // A new formatter is built on every call, so a change to the browser's pattern takes
            // effect on the next repaint. An invalid pattern makes this constructor throw
            // IllegalArgumentException.
            return new SimpleDateFormat(settings.getStatusText());
        }
    }
}
