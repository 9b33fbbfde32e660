/*
 * Turns a six-hex-digit RRGGBB string into an AWT Color, one byte per channel.
 */
package com.elrorio.ftpapplet;

import java.awt.Color;

public class ColorParser {
   public static Color parseColor(String hex) {
      // For example, "FF8000" gives red 255, green 128 and blue 0. Characters after the sixth are
      // ignored. Null, short or non-hex input throws inside the try and yields null.
      try {
         int red = Integer.parseInt(hex.substring(0, 2), 16);
         int green = Integer.parseInt(hex.substring(2, 4), 16);
         int blue = Integer.parseInt(hex.substring(4, 6), 16);
         Color color = new Color(red, green, blue);
         return color;
      } catch (Exception e) {
         return null;
      }
   }

   private ColorParser() {
   }
}
