package com.elrorio.ftpapplet;

import javax.swing.JPopupMenu;

public class PopupMenu extends JPopupMenu {
    private final String titleKey;
    private final FtpBrowser browser;
    private final boolean remote;

    public PopupMenu(String titleKey, PropertyLoader messages, FtpBrowser browser, boolean remote) {
        this.titleKey = titleKey;
        this.browser = browser;
        this.remote = remote;
        rebuild();
    }

    public void rebuild() {
        removeAll();
        setLabel(browser.translateMessage(titleKey));
        add(new ToggleActionButton(browser, browser, "menu.delete", remote));
    }
}
