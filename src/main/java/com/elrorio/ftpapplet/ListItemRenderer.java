/*
 * Renders each list value as the translation of prefix plus the value's text, looked up through
 * the owning SettingsPanel, with no icon shown.
 */
package com.elrorio.ftpapplet;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * Cell renderer that shows translated list entries without icons.
 */
class ListItemRenderer extends DefaultListCellRenderer {
    /**
     * Reference to the parent panel
     */
    final SettingsPanel owner;

    private static final String prefix = xorDecode("");

    ListItemRenderer(SettingsPanel s) {
        owner = s;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus) {
        // The superclass call applies selection and focus colours and returns the reused label,
        // which is then changed in place.
        JLabel renderer = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        // Clearing the icon matters for values that are Icons, which the superclass would
        // otherwise draw as an image without text.
        renderer.setIcon(null);
        renderer.setText(SettingsPanel.getContext(owner).translateMessage(prefix + value));
        return renderer;
    }

    private static String xorDecode(String s) {
        char[] mask = new char[] {54, 100, 14, 16, 68};
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] = (char) (chars[i] ^ mask[i % mask.length]);
        }
        return new String(chars).intern();
    }

}
