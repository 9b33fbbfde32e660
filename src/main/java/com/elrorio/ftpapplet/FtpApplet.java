package com.elrorio.ftpapplet;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class FtpApplet extends JApplet {
    /** Width of the site editor's panel. */
    static int panelWidth = 560;
    private FtpBrowser mainPanel;

    @Override
    public void init() {
        try {
            SwingUtilities.invokeAndWait(new AppletStarter(this));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startBrowser() {
        mainPanel = new FtpBrowser(this);
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(mainPanel, BorderLayout.CENTER);
        mainPanel.getMainSplit().addPropertyChangeListener(new PreferredSizeListener(this));
    }

    static void startApplet(FtpApplet applet) {
        applet.startBrowser();
    }

    static JComponent getMainPanel(FtpApplet applet) {
        return applet.mainPanel;
    }
}
