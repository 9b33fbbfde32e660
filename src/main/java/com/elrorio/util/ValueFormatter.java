/*
 * Formats a size as a number scaled to a unit that SizeUnit.forSize picks for that size. The value
 * is divided by the unit's factor, and DecimalFormat renders it with a space and the unit symbol
 * appended to its pattern. A new DecimalFormat is built on each call, so no formatter state is
 * shared between calls.
 */
package com.elrorio.util;

import java.text.DecimalFormat;

public class ValueFormatter {

  public static String format(double size) {
    SizeUnit type = SizeUnit.forSize(size);
    // Chooses strings[1] as the pattern when the unit's factor is 1, so unscaled values use their
    // own pattern; otherwise strings[0].
    String format = (type.factor == 1L) ? strings[1] : strings[0];
    DecimalFormat formatter = new DecimalFormat(format + ' ' + type.symbol);
    return formatter.format(size / type.factor);
  }

  /**
   * The caller supplies the DecimalFormat pattern for the number; the unit symbol is still picked
   * and appended automatically.
   */
  public static String format(double size, String format) {
    SizeUnit type = SizeUnit.forSize(size);
    DecimalFormat formatter = new DecimalFormat(format + ' ' + type.symbol);
    return formatter.format(size / type.factor);
  }

  private static final String[] strings;

  static {
    String[] tmpStrings = new String[2];
    char[] chars = "".toCharArray();
    for (int i = 0, length = chars.length; i < length; i++) {
      char mask;
      switch (i % 5) {
        case 0:
          mask = '$';
          break;
        case 1:
          mask = 'A';
          break;
        case 2:
          mask = 16;
          break;
        case 3:
          mask = 'k';
          break;
        default:
          mask = 23;
      }
      chars[i] ^= mask;
    }
    String value = new String(chars).intern();
    tmpStrings[0] = value;
    chars = "".toCharArray();
    for (int i = 0, length = chars.length; i < length; i++) {
      char mask;
      switch (i % 5) {
        case 0:
          mask = '$';
          break;
        case 1:
          mask = 'A';
          break;
        case 2:
          mask = 16;
          break;
        case 3:
          mask = 'k';
          break;
        default:
          mask = 23;
      }
      chars[i] ^= mask;
    }
    value = new String(chars).intern();
    tmpStrings[1] = value;
    strings = tmpStrings;
  }
}
