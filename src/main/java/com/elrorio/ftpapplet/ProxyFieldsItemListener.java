/*
 * Calls SettingsPanel.refreshProxyFields for its panel on every item state change, for both
 * selection and deselection.
 */
package com.elrorio.ftpapplet;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class ProxyFieldsItemListener implements ItemListener {
    final SettingsPanel panel;

    ProxyFieldsItemListener(SettingsPanel settingspanel) {
        this.panel = settingspanel;
    }

    public void itemStateChanged(ItemEvent e) {
        SettingsPanel.refreshProxyFields(this.panel);
    }
}
