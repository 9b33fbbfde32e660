/*
 * Swing border that draws the etched effect as two one-pixel lines along the bottom edge only. It
 * reports a matching two-pixel bottom inset and no space on the other sides.
 */
package com.elrorio.util.swing.components;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.EtchedBorder;

/**
* Extension to EtchedBorder that draws its etched line only along the bottom edge of the component.
*/
public class FlippedEtchedBorder extends EtchedBorder {

  public FlippedEtchedBorder() {
  }

  public FlippedEtchedBorder(int etchType) {
    super(etchType);
  }

  public FlippedEtchedBorder(Color highlight, Color shadow) {
    super(highlight, shadow);
  }

  public FlippedEtchedBorder(int etchType, Color highlight, Color shadow) {
    super(etchType, highlight, shadow);
  }

  @Override
  public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
    // Drawing uses border-relative coordinates; the translate back at the end restores the shared
    // Graphics origin for whatever paints next.
    g.translate(x, y);

    // LOWERED puts shadow on the upper line and highlight on the lower, and RAISED swaps them;
    // with height 20 the lines sit at y 18 and 19, inside the bottom inset of 2.
    g.setColor(etchType == LOWERED ? getShadowColor(c) : getHighlightColor(c));
    g.drawLine(0, height - 2, width - 2, height - 2);
    g.setColor(etchType == LOWERED ? getHighlightColor(c) : getShadowColor(c));
    g.drawLine(0, height - 1, width - 1, height - 1);

    g.translate(-x, -y);
  }

  @Override
  public Insets getBorderInsets(Component c) {
    return new Insets(0, 0, 2, 0);
  }

  @Override
  public Insets getBorderInsets(Component c, Insets insets) {
    insets.right = 0;
    insets.top = 0;
    insets.left = 0;
    insets.bottom = 2;
    return insets;
  }
}
