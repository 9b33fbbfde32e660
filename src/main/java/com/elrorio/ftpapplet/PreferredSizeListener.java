/*
 * Grows or shrinks the applet's main panel height by the distance a divider moved, and keeps the
 * width. With debugFlag off, it acts only on events whose name matches propertyKey. It parses the
 * old and new values as integers and adds old minus new to the preferred height.
 */
package com.elrorio.ftpapplet;

import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

class PreferredSizeListener implements PropertyChangeListener {
    private static final String propertyKey;

    // strings are stored XOR-masked and unmasked on class load
    static {
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 3;
                    break;
                case 1:
                    key = 22;
                    break;
                case 2:
                    key = 103;
                    break;
                case 3:
                    key = 108;
                    break;
                default:
                    key = 94;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        propertyKey = "dividerLocation";
    }

    final FtpApplet applet;

    PreferredSizeListener(FtpApplet applet) {
        this.applet = applet;
    }

    public void propertyChange(PropertyChangeEvent evt) {
        boolean debug = FtpBrowser.debugFlag;
        // Holds 1 or 0 here as a name-match flag, and is reused below to hold the parsed new
        // value.
        int decrement = evt.getPropertyName().equals(propertyKey) ? 1 : 0;
        if (!debug) {
            if (decrement == 0) {
                return;
            }
            decrement = new Integer(evt.getNewValue().toString()).intValue();
        }

        int normalSize = new Integer(evt.getOldValue().toString()).intValue();
        int subtrahend = -1;
        if (!debug) {
            // An old value of -1 is skipped, so no size change is made for that event.
            if (normalSize == -1) {
                return;
            }
            subtrahend = decrement;
        }

        // Example: old location 200 and new location 150 give 200 - 150 = 50, so a preferred
        // height of 400 becomes 450. Moving from 150 to 200 gives -50 and shrinks it to 350.
        FtpApplet.getMainPanel(applet).setPreferredSize(new Dimension(
                FtpApplet.getMainPanel(applet).getPreferredSize().width,
                FtpApplet.getMainPanel(applet).getPreferredSize().height + (normalSize - subtrahend)));
    }

}
