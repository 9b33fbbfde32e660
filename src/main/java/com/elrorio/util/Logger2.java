/*
 * Writes filtered, optionally prefixed log lines to a PrintStream through a StreamSink obtained
 * from StreamSink.acquire, so loggers on the same stream share one sink. close gives up this
 * logger's hold on that sink. info, warn and debug call log with a fixed Severity; logException
 * and error render a stack trace into text and pass it through debug. Most public methods
 * synchronize on the logger, so level changes and writes from different threads do not interleave.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger2 {
   public Logger2(Severity minSeverity, PrintStream stream) {
      Checks.checkNotNull(minSeverity);
      Checks.checkNotNull(stream);
      level = minSeverity;
      sink = StreamSink.acquire(stream);
   }

   public Logger2(PrintStream stream) {
      this(Severity.FOURTH, stream);
   }

   public synchronized void close() {
      sink.close();
   }

   public synchronized boolean isClosed() {
      return sink.isClosed();
   }

   public synchronized Severity getLevel() {
      return level;
   }

   public synchronized void setLevel(Severity severity) {
      Checks.checkNotNull(severity);
      level = severity;
   }

   public synchronized void log(Severity severity, String message) {
      int strict = IoUtils.strictMode;
      Checks.checkNotNull(severity);
      if (isClosed()) {
         return;
      }

      // Drops the message when its severity is FOURTH or when the configured level compares above
      // it.
      if (strict == 0 && (severity.equals(Severity.FOURTH) || level.compareTo(severity) > 0)) {
         return;
      }

      // The prefix is built in a fixed order: date, then severity, then message; with showDate
      // off, warn("disk full") prints "SECOND disk full".
      String t = "";
      boolean prefixLevel = showDate;
      if (strict == 0) {
         if (showDate) {
            Date dt = new Date(System.currentTimeMillis());
            // The date pattern comes from the first unscrambled text.
            DateFormat ft = new SimpleDateFormat(messages[0]);
            t = t + ft.format(dt) + " ";
         }

         prefixLevel = showLevel;
      }

      if (prefixLevel) {
         t = t + severity + " ";
      }

      t = t + message;
      sink.println(t);
   }

   public synchronized void info(String message) {
      log(Severity.FIRST, message);
   }

   public synchronized void warn(String message) {
      log(Severity.SECOND, message);
   }

   public synchronized void debug(String message) {
      log(Severity.THIRD, message);
   }

   public synchronized void logException(String message, Throwable throwable) {
      int strict = IoUtils.strictMode;
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      throwable.printStackTrace(pw);
      // A null message falls back to the throwable's own message, or to an empty string when that
      // is null too.
      if (strict == 0 && message == null) {
         message = throwable.getMessage() != null ? throwable.getMessage() : "";
      }

      // Goes out at THIRD severity, so the level filter in log applies to exceptions.
      debug(message + " " + sw.toString());
   }

   public synchronized void error(Throwable throwable) {
      // The throwable's message may be null; logException replaces a null message.
      logException(throwable.getMessage(), throwable);
   }

   /**
    * This method is not synchronized, which works because sink is final.
    */
   public PrintStream getStream() {
      return sink.getStream();
   }

   @Override
   public synchronized String toString() {
      return messages[2] + level + messages[1];
   }

   public boolean isShowLevel() {
      return showLevel;
   }

   public boolean isShowDate() {
      return showDate;
   }

   public void setShowLevel(boolean showLevel) {
      this.showLevel = showLevel;
   }

   public void setShowDate(boolean showDate) {
      this.showDate = showDate;
   }

   /**
    * Both prefixes are on by default; these flags are read and written without the logger's lock.
    */
   private boolean showLevel = true;
   private boolean showDate = true;
   private static final int[] MAGIC = new int[]{117, 103, 2, 104, 101};
   /**
    * This field must stay after MAGIC because static fields initialize in textual order and
    * unscramble reads MAGIC.
    */
   private static final String[] messages = new String[]{unscramble("".toCharArray()), unscramble("".toCharArray()), unscramble("".toCharArray())};
   /**
    * This sink may be shared with other loggers on the same stream.
    */
   private final StreamSink sink;
   private Severity level;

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
