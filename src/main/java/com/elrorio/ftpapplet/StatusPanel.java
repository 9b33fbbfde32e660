/*
 * Panel holding one centred status label drawn in bold red on the application's background colour;
 * the text is fixed at construction and the panel keeps no reference to change it.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;

public class StatusPanel extends JPanel {
    private static final String stringKey = "".intern();
    public StatusPanel(FtpBrowser app) {
        setLayout(new FlowLayout(FlowLayout.CENTER));
        setBackground(app.getBackgroundColor());
        JLabel status = new JLabel(stringKey);
        status.setForeground(Color.RED);
        Font font = status.getFont().deriveFont(Font.BOLD);
        status.setFont(font);
        add(status);
    }
}
