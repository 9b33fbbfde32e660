/*
 * Static helpers that build and size Swing panels using Spacing constants. Stacks and rows use
 * BoxLayout with fixed struts between neighbours, while button bars and left-aligned rows use
 * FlowLayout. The sizing helpers pin preferred, minimum and maximum sizes so BoxLayout cannot
 * stretch the components. labeledRows combines them: it widens the labels, builds one horizontal
 * row per pair and stacks the rows vertically. The remaining helpers bind keystrokes to actions
 * and create a dialog owned by a component's enclosing frame or dialog.
 */
package com.elrorio.util.swing.layout;

import com.elrorio.util.Checks;
import com.elrorio.util.swing.components.FlippedEtchedBorder;

import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

/**
* Collection of static utility methods to create and manipulate panels as well as other
* components.
*/
public final class Panels {

  private Panels() {
  }

  /**
   * Creates an empty border of {@link Spacing#BORDER_PADDING} pixels at
   * the top, bottom, left and right.
   *
   * @return an {@link javax.swing.border.EmptyBorder} instance with preconfigured pixel dimensions.
   */
  public static Border emptyBorder() {
    return BorderFactory.createEmptyBorder(Spacing.BORDER_PADDING, Spacing.BORDER_PADDING, Spacing.BORDER_PADDING, Spacing.BORDER_PADDING);
  }

  /**
   * Same padding as emptyBorder except for a zero top, so sections stacked one under another do
   * not double the space above each one.
   */
  public static Border sectionBorder() {
    return BorderFactory.createEmptyBorder(0, Spacing.BORDER_PADDING, Spacing.BORDER_PADDING, Spacing.BORDER_PADDING);
  }

  /**
   * Creates a compound border where the outer border is a flipped EtchedBorder, and the inner
   * border is an empty border of {@link #emptyBorder()}.
   */
  public static Border etchedBorder() {
    // The etched line is outermost at the bottom, with the padding inside it, so the bottom inset
    // totals 2 + 12 = 14 pixels.
    return BorderFactory.createCompoundBorder(new FlippedEtchedBorder(), emptyBorder());
  }

  public static JPanel buttonBar(JButton[] buttons, int alignment) {
    // Margins are set before widths because a button's preferred width includes its margin; in the
    // reverse order the widths would be measured before the padding changed.
    equalizeMargins(buttons);
    equalizeWidths(buttons);

    // Buttons are spaced horizontally by GAP (5) with no vertical gap; alignment takes a
    // FlowLayout constant such as FlowLayout.RIGHT.
    JPanel panel = new JPanel(new FlowLayout(alignment, Spacing.GAP, 0));
    for (int i = 0; i < buttons.length; i++)
      panel.add(buttons[i]);

    return panel;
  }

  public static JPanel verticalPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
    return panel;
  }

  public static JPanel verticalStack(JComponent[] components, int gap) {
    JPanel panel = verticalPanel();
    // maxSize is the last index, so a strut goes only between neighbours: three components get two
    // struts, and an empty array adds nothing.
    int maxSize = components.length - 1;
    for (int i = 0; i < components.length; i++) {
      panel.add(components[i]);
      if (i < maxSize) {
        panel.add(Box.createVerticalStrut(gap));
      }
    }
    return panel;
  }

  public static JPanel verticalStack(JComponent[] components) {
    return verticalStack(components, Spacing.BORDER_PADDING);
  }

  public static JPanel labeledRows(JComponent[] labels, JComponent[] fields) {
    // Labels and fields pair up by index, so the lengths must match; widening every label to the
    // widest one makes the fields start in one column.
    Checks.checkSameLength(labels.length, fields.length, MESSAGES[1]);
    equalizeWidths(labels);

    JPanel[] rows = new JPanel[labels.length];

    for (int i = 0; i < labels.length; i++) {
      // Passing true wraps each row in a left-aligned FlowLayout, so the row keeps its preferred
      // size instead of stretching across the vertical stack.
      rows[i] = horizontalRow(new JComponent[] { labels[i], fields[i] }, true);
    }

    return verticalStack(rows);
  }

  public static JPanel withVerticalGlue(JPanel panel) {
    // Glue only takes effect in a BoxLayout, so any other layout is rejected before the glue is
    // added.
    Checks.check(panel.getLayout() instanceof BoxLayout, MESSAGES[0]);
    panel.add(Box.createVerticalGlue());
    return panel;
  }

  public static JPanel horizontalPanel() {
    JPanel panel = new JPanel();
    panel.setLayout(new BoxLayout(panel, BoxLayout.X_AXIS));
    return panel;
  }

  public static JPanel horizontalRow(JComponent[] components, boolean constrain) {
    return horizontalRow(components, Spacing.BORDER_PADDING, constrain);
  }

  public static JPanel horizontalRow(JComponent[] components, int gap, boolean constrain) {
    Checks.notNull(components);
    alignX(components, .5f);
    JPanel panel = horizontalPanel();
    int maxSize = components.length - 1;
    for (int i = 0; i < components.length; i++) {
      panel.add(components[i]);
      if (i < maxSize) {
        panel.add(Box.createHorizontalStrut(gap));
      }
    }
    // The FlowLayout wrapper holds the BoxLayout row at its preferred width, aligned left, rather
    // than letting the parent stretch it.
    if (constrain) {
      JPanel row = new JPanel(new FlowLayout(FlowLayout.LEFT));
      row.add(panel);
      panel = row;
    }
    return panel;
  }

  public static JPanel withHorizontalGlue(JPanel panel) {
    Checks.check(panel.getLayout() instanceof BoxLayout, MESSAGES[0]);
    panel.add(Box.createHorizontalGlue());
    return panel;
  }

  public static void alignX(JComponent[] components, float align) {
    for (int i = 0; i < components.length; i++)
      components[i].setAlignmentX(align);
  }

  public static void alignY(JComponent[] components, float align) {
    for (int i = 0; i < components.length; i++)
      components[i].setAlignmentY(align);
  }

  public static void equalizeMargins(JButton[] buttons) {
    for (int i = 0; i < buttons.length; i++) {
      JButton button = buttons[i];
      // Only left and right are overwritten, to 12 each; the button's own top and bottom margins
      // are kept and the changed Insets is set back.
      Insets margin = button.getMargin();
      margin.left = Spacing.BORDER_PADDING;
      margin.right = Spacing.BORDER_PADDING;
      button.setMargin(margin);
    }
  }

  public static void equalizeWidths(JComponent... components) {
    Checks.notNull(components);

    // The common width is the largest preferred width; for widths 40 and 65 every component
    // becomes 65 wide. An empty array changes nothing.
    int width = 0;
    for (int i = 0; i < components.length; i++) {
      width = Math.max(width, components[i].getPreferredSize().width);
    }

    for (int i = 0; i < components.length; i++) {
      // Preferred, minimum and maximum are all set to the same size, so layouts can neither grow
      // nor shrink these components; each keeps its own preferred height.
      components[i].setPreferredSize(new Dimension(width, components[i].getPreferredSize().height));
      components[i].setMinimumSize(new Dimension(width, components[i].getPreferredSize().height));
      components[i].setMaximumSize(new Dimension(width, components[i].getPreferredSize().height));
    }
  }

  /**
   * Minimum and maximum are set to the same dimension, and the preferred size is left unchanged.
   * If only the width is fixed, a component with preferred size 80x20 and maximum size 32767x32767
   * gets 80x32767 for both minimum and maximum.
   */
  public static void fixSize(JComponent component, boolean fixWidth, boolean fixHeight) {
    Checks.notNull(component);
    Dimension dimension;
    if (fixWidth && fixHeight) {
      dimension = component.getPreferredSize();
    } else if (fixWidth) {
      dimension = new Dimension(component.getPreferredSize().width, component.getMaximumSize().height);
    } else if (fixHeight) {
      dimension = new Dimension(component.getMaximumSize().width, component.getPreferredSize().height);
    } else {
      // With neither dimension fixed, the minimum size is raised to the current maximum size.
      dimension = component.getMaximumSize();
    }

    component.setMaximumSize(dimension);
    component.setMinimumSize(dimension);
  }

  public static void fixSize(JComponent component) {
    fixSize(component, true, true);
  }

  public static void fixSizes(JComponent[] components) {
    for (int i = 0; i < components.length; i++) {
      fixSize(components[i]);
    }
  }

  public static void fixSizes(JComponent[] components, boolean fixWidth, boolean fixHeight) {
    Checks.notNull(components);
    for (int i = 0; i < components.length; i++) {
      fixSize(components[i], fixWidth, fixHeight);
    }
  }

  public static JPanel leftAlignedRow(JComponent[] components) {
    // Spaces components by GAP like buttonBar, but leaves their margins and widths unchanged.
    JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT, Spacing.GAP, 0));
    for (int i = 0; i < components.length; i++)
      panel.add(components[i]);
    return panel;
  }

  public static void bindKey(JComponent component, int key, int modifiers, String key2, Action action) {
    KeyStroke keyStroke = KeyStroke.getKeyStroke(key, modifiers);
    // WHEN_IN_FOCUSED_WINDOW fires the binding whenever any component in the window has focus;
    // key2 links the input map entry to the action, so reusing a name replaces the earlier action.
    component.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(keyStroke, key2);
    component.getActionMap().put(key2, action);
  }

  public static void bindKey(JComponent component, int key, String key2, Action action) {
    // A modifier value of 0 binds the bare key with no Shift, Ctrl or Alt.
    bindKey(component, key, 0, key2, action);
  }

  /**
   * Walks up the parent chain to the first Frame or Dialog and makes it the owner; reaching null
   * without finding one yields an ownerless dialog.
   */
  public static JDialog dialogFor(Component component) {
    if (component == null) {
      return new JDialog();
    } else if (component instanceof Frame) {
      return new JDialog((Frame) component);
    } else if (component instanceof Dialog) {
      return new JDialog((Dialog) component);
    }
    return dialogFor(component.getParent());
  }

  /**
   * Index 0 is the failure message for the BoxLayout checks in the glue helpers, and index 1 is
   * the message for the length check in labeledRows.
   */
  private static final String[] MESSAGES = new String[] { decode(""), decode("") };

  /**
   * Decodes a message stored XOR-masked with a repeating five-character key.
   */
  private static String decode(String encoded) {
    char[] chars = encoded.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int mask;
      // The mask is chosen by the index modulo 5, so index 7 uses the case 2 mask and index 5
      // wraps back to case 0.
      switch (i % 5) {
        case 0:
          mask = 68;
          break;
        case 1:
          mask = 36;
          break;
        case 2:
          mask = 34;
          break;
        case 3:
          mask = 74;
          break;
        default:
          mask = 39;
          break;
      }
      chars[i] = (char) (chars[i] ^ mask);
    }
    // Interning returns the canonical String instance for equal text.
    return new String(chars).intern();
  }
}
