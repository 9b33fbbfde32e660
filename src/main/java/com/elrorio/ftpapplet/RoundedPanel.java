package com.elrorio.ftpapplet;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Panel that paints a rounded rectangle in the browser's panel color instead of a plain
 * background.
 */
public class RoundedPanel extends JPanel
{
    private FtpBrowser context = null;


    public RoundedPanel(FtpBrowser context)
    {
        this.context = context;
    }

    protected void paintComponent(Graphics g)
    {
        int x = 0;
        int y = 0;
        int width = getWidth();
        int height = getHeight();
        int curve = 8;

        // A copy of the graphics is used and disposed, so the antialias hint and color do not leak
        // to later painting.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(context.getPanelColor());
        g2.fillRoundRect(x, y, width, height, curve, curve);
        g2.dispose();
    }

    /**
     * The constructor does not call init; until it runs, the panel keeps JPanel's default opacity
     * and border.
     */
    protected void init()
    {
        setOpaque(false);
        setBorder(new EmptyBorder(2,2,2,2));
    }
}
