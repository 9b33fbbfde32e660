package com.elrorio.ftpapplet;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/** The site manager's buttons. */
public class ButtonPanel extends JPanel {
    private final SiteManagerDialog dialog;
    private final FtpBrowser browser;
    private final JButton connectButton;
    private final JButton deleteButton;
    private final JButton saveButton;
    final JButton uploadButton;
    final JButton downloadButton;

    public ButtonPanel(SiteManagerDialog dialog, FtpBrowser browser) {
        super(new FlowLayout(FlowLayout.RIGHT));
        this.dialog = dialog;
        this.browser = browser;
        setBackground(browser.getBackgroundColor());
        JButton newButton = button("sites.new");
        newButton.addActionListener(new ProfileActionListener(this));
        deleteButton = button("sites.delete");
        deleteButton.addActionListener(new ProfileDeleteListener(this));
        uploadButton = button("sites.up");
        uploadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(-1);
            }
        });
        downloadButton = button("sites.down");
        downloadButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                move(1);
            }
        });
        saveButton = button("sites.save");
        saveButton.addActionListener(new RefreshActionListener2(this));
        connectButton = button("sites.connect");
        connectButton.addActionListener(new ActionDispatchListener(this));
    }

    private JButton button(String key) {
        JButton button = new JButton(browser.translateMessage(key));
        add(button);
        return button;
    }

    private void move(int direction) {
        try {
            dialog.tree.moveSelectedSite(direction);
        } catch (Exception e) {
            browser.showError(browser.translateMessage("sites.title"), e.getMessage());
        }
    }

    static JButton getFirstButton(ButtonPanel panel) {
        return panel.connectButton;
    }

    static JButton getSecondButton(ButtonPanel panel) {
        return panel.deleteButton;
    }

    static JButton getThirdButton(ButtonPanel panel) {
        return panel.saveButton;
    }

    /** Connect: saves the site and logs in to it. */
    static void handleAction(ButtonPanel panel) {
        panel.dialog.closeDialog();
    }

    /** New site, from the connection defaults. */
    static void editProfile(ButtonPanel panel) {
        try {
            panel.dialog.tree.addSite(new SiteProfileNode(panel.browser.getConnectionSettings()),
                    panel.browser.translateMessage("sites.newName"));
        } catch (Exception e) {
            panel.browser.showError(panel.browser.translateMessage("sites.title"), e.getMessage());
        }
    }

    static void deleteProfile(ButtonPanel panel) {
        try {
            panel.dialog.tree.removeSelectedSite();
            panel.dialog.refreshFiles();
        } catch (Exception e) {
            panel.browser.showError(panel.browser.translateMessage("sites.title"), e.getMessage());
        }
    }

    /** Save: keeps the edited settings of the site. */
    static void refresh(ButtonPanel panel) {
        try {
            panel.dialog.updateTree();
        } catch (Exception e) {
            panel.browser.showError(panel.browser.translateMessage("sites.title"), e.getMessage());
        }
    }
}
