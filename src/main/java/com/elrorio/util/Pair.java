/*
 * Mutable holder for two values of independent types, exposed both as public fields and through
 * getters and setters. Neither value is checked, so either may be null, and the no-argument
 * constructor leaves both null.
 */
package com.elrorio.util;

public final class Pair<F, S> {

  public F first;
  public S second;

  public static <F, S> Pair<F, S> of(F first, S second) {
    return new Pair<>(first, second);
  }

  /**
   * Stores the same reference in both slots, so changes to a mutable value are seen through first
   * and second alike.
   */
  public static <F> Pair<F, F> ofSingle(F value) {
    return of(value, value);
  }

  public Pair(F first, S second) {
    this.first = first;
    this.second = second;
  }

  public Pair() {
    this(null, null);
  }

  public F getFirst() {
    return first;
  }

  public void setFirst(F first) {
    this.first = first;
  }

  public S getSecond() {
    return second;
  }

  public void setSecond(S second) {
    this.second = second;
  }

  @Override
  public String toString() {
    // Joins two stored labels with both values and a closing brace; null values print as "null"
    // through string concatenation.
    return strings[0] + first + strings[1] + second + '}';
  }

  private static final String[] strings;

  static {
    String[] tmpStrings = new String[2];
    char[] chars = "".toCharArray();
    for (int i = 0, length = chars.length; i < length; i++) {
      char mask;
      switch (i % 5) {
        case 0:
          mask = '9';
          break;
        case 1:
          mask = '<';
          break;
        case 2:
          mask = '=';
          break;
        case 3:
          mask = '+';
          break;
        default:
          mask = 'C';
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
          mask = '9';
          break;
        case 1:
          mask = '<';
          break;
        case 2:
          mask = '=';
          break;
        case 3:
          mask = '+';
          break;
        default:
          mask = 'C';
      }
      chars[i] ^= mask;
    }
    value = new String(chars).intern();
    tmpStrings[1] = value;
    strings = tmpStrings;
  }
}
