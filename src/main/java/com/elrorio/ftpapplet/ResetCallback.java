package com.elrorio.ftpapplet;

class ResetCallback implements Refreshable {
    final SettingsPanel owner;

    ResetCallback(SettingsPanel owner) {
        this.owner = owner;
    }

    public void refresh() {
        owner.currentSite = SettingsPanel.getController(owner).getCurrentSite();
        SettingsPanel.setCurrentSiteFlag(owner, true);
        SettingsPanel.setFieldsEnabled(owner, false);
        SettingsPanel.setProxyFieldsEnabled(owner, false);
        SettingsPanel.clearAllFields(owner);
        SettingsPanel.getRemoteDirField(owner).setText("");
        SettingsPanel.getAuthPanel(owner).setVisible(false);
        SettingsPanel.getTransferPanel(owner).setVisible(false);
    }
}
