package com.elrorio.ftpapplet;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.ImageIcon;
import javax.swing.JToolBar;

public class Toolbar extends JToolBar {
    private static final String[] GLYPHS = { "\u270e", "\u2191", "\u2716", "\u21bb", "\u2261", "\u25a0",
            "\u21e9", "\u21e1", "\u21e3" };
    private static final String[] KEYS = { "toolbar.rename", "toolbar.up", "toolbar.delete", "toolbar.refresh",
            "toolbar.filter", "toolbar.stop", "toolbar.download", "toolbar.saveEdit", "toolbar.edit" };
    private final FtpBrowser owner;
    private final boolean local;
    private final ToolbarButton[] buttons = new ToolbarButton[GLYPHS.length];

    public Toolbar(FtpBrowser owner, boolean local) {
        this.owner = owner;
        this.local = local;
        setFloatable(false);
        setOpaque(false);
        for (int command : local ? new int[] { 1, 3, 0, 2, 4, 8, 7 } : new int[] { 1, 3, 0, 2, 4, 6, 5 }) {
            buttons[command] = new ToolbarButton(this, owner, command, glyph(GLYPHS[command]),
                    owner.translateMessage(KEYS[command]));
            add(buttons[command]);
        }
    }

    /** The button of a command, <code>null</code> when this toolbar does not show it. */
    public ToolbarButton getButton(int command) {
        return buttons[command];
    }

    static FtpBrowser getOwner(Toolbar toolbar) {
        return toolbar.owner;
    }

    /** Whether the toolbar is the local pane's. */
    static boolean hasOwner(Toolbar toolbar) {
        return toolbar.local;
    }

    static ImageIcon glyph(String text) {
        BufferedImage image = new BufferedImage(18, 18, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setFont(new Font(Font.DIALOG, Font.BOLD, 14));
        g.setColor(Color.DARK_GRAY);
        FontMetrics metrics = g.getFontMetrics();
        g.drawString(text, (18 - metrics.stringWidth(text)) / 2, (18 + metrics.getAscent() - metrics.getDescent()) / 2);
        g.dispose();
        return new ImageIcon(image);
    }
}
