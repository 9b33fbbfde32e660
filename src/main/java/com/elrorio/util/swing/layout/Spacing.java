package com.elrorio.util.swing.layout;

/**
* Provides a set of spacing constants used when laying out components.
*/
public final class Spacing {

  /**
   * Padding to use inside borders/surrounding areas.
   */
  public static final int PADDING = 12;

  /**
   * Gap to use between components in rows.
   */
  public static final int GAP = 5;

  /**
   * Border padding to apply to containers such as panels.
   */
  public static final int BORDER_PADDING = PADDING;

  public static final int INDENT = 17;

  private Spacing() {
  }
}
