/*
 * Resets a SettingsPanel: it reloads the current session from the panel's controller, turns
 * selection suppression on, and disables the regular and proxy fields. It then clears them,
 * empties the remote directory field and hides the authentication and transfer panels.
 */
package com.elrorio.ftpapplet;

class ResetCallback implements Refreshable {
    final SettingsPanel owner;

    ResetCallback(SettingsPanel owner) {
        this.owner = owner;
    }

    public void refresh() {
        owner.currentSite = SettingsPanel.getController(owner).getCurrentSession();
        // Suppression is switched on before the field changes below, so those changes run while it
        // is on.
        SettingsPanel.setSuppressSelection(owner, true);
        SettingsPanel.applyFieldsEnabled(owner, false);
        SettingsPanel.applyProxyFieldsEnabled(owner, false);
        SettingsPanel.clearFields(owner);
        SettingsPanel.getRemoteDirField(owner).setText("");
        SettingsPanel.getAuthPanel(owner).setVisible(false);
        SettingsPanel.getTransferPanel(owner).setVisible(false);
    }
}
