package com.elrorio.ftpapplet;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.RenderingHints;

import javax.swing.border.Border;

class FieldBorder implements Border {
    final InputTextField owner;

    FieldBorder(InputTextField owner, EmptyHolder tag) {
        this.owner = owner;
    }

    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(owner.getForeground());
        g2.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
        g2.dispose();
    }

    public Insets getBorderInsets(Component c) {
        return new Insets(3, 5, 3, 5);
    }

    public boolean isBorderOpaque() {
        return false;
    }
}
