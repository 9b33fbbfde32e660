/*
 * Pairs an immutable amount with a TimeUnit2 and orders durations by amount times the unit's
 * multiplier. Durations given in different units therefore compare by their combined totals rather
 * than by their raw amounts. The factory methods differ only in the unit they pass to the
 * constructor.
 */
package com.elrorio.util;

public class Duration implements Comparable<Duration> {
   public static Duration ofMillis(long millis) {
      return new Duration(millis, TimeUnit2.MILLISECONDS);
   }

   public static Duration ofSeconds(long seconds) {
      return new Duration(seconds, TimeUnit2.SECONDS);
   }

   public static Duration ofMinutes(long minutes) {
      return new Duration(minutes, TimeUnit2.MINUTES);
   }

   public static Duration ofHours(long hours) {
      return new Duration(hours, TimeUnit2.HOURS);
   }

   /**
    * The amount is stored before the unit goes through Checks.checkNotNull; the unit is stored
    * only after that call.
    */
   public Duration(long d, TimeUnit2 timeUnit) {
      amount = d;
      Checks.checkNotNull(timeUnit);
      unit = timeUnit;
   }

   /**
    * Long multiplication wraps silently, so a very large amount in a large unit can give a
    * negative total.
    */
   public long toBaseUnits() {
      return amount * unit.multiplier;
   }

   public int compareTo(Duration other) {
      int strict = IoUtils.strictMode;
      long lat = toBaseUnits();
      long lthat = other.toBaseUnits();
      // The result is always -1, 0 or 1, which is derived from the two totals.
      int result = lat < lthat ? -1 : lat == lthat ? 0 : 1;
      if (strict == 0) {
         if (result < 0) {
            return -1;
         }

         result = result == 0 ? 0 : 1;
      }

      return result;
   }

   @Override
   public String toString() {
      // Joins the two unscrambled texts around the amount and the unit and closes with a brace.
      return messages[1] + amount + messages[0] + unit + '}';
   }

   public final long amount;
   public final TimeUnit2 unit;
   private static final int[] MAGIC = new int[]{29, 8, 118, 71, 106};
   /**
    * This field must stay after MAGIC because static fields initialize in textual order and
    * unscramble reads MAGIC.
    */
   private static final String[] messages = new String[]{unscramble("".toCharArray()), unscramble("".toCharArray())};

   // XOR-decodes an embedded string with a repeating five-value key
   private static String unscramble(char[] arg) {
      // Overwrites the given array in place and interns the result.
      int charIdx = 0;
      int charCount = arg.length;
      char[] chars = arg;

      while(charIdx < charCount) {
         char c = (char)(chars[charIdx] ^ MAGIC[charIdx % 5]);
         chars[charIdx++] = c;
      }

      return new String(chars).intern();
   }
}
