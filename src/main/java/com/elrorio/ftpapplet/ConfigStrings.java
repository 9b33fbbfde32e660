/*
 * Holds two public static key strings that start empty and can be reassigned.
 */
package com.elrorio.ftpapplet;

public class ConfigStrings {

  public static String primaryKey = "".intern();
  public static String secondaryKey = "".intern();
}
