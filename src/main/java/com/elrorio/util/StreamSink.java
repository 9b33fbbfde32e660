/*
 * Reference-counts PrintStreams so that several users can share one, closing the stream only when
 * the last user releases it. acquire looks up or creates the sink for a stream in a static map,
 * increasing the count on reuse; close lowers the count. System.out maps to a fixed sink whose
 * close returns early while IoUtils.strictMode is zero.
 */
package com.elrorio.util;

import java.io.PrintStream;
import java.util.HashMap;
import java.util.Map;

class StreamSink {
   /**
    * Static synchronization locks the class, which guards the HashMap from concurrent lookup and
    * insertion.
    */
   public static synchronized StreamSink acquire(PrintStream stream) {
      Checks.checkNotNull(stream);
      if (stream == System.out) {
         return STDOUT_SINK;
      } else {
         if (IoUtils.strictMode == 0 && !SINKS_BY_STREAM.containsKey(stream)) {
            // A new sink starts with a count of 1, standing for this caller.
            StreamSink newSink = new StreamSink(stream);
            SINKS_BY_STREAM.put(stream, newSink);
            return newSink;
         } else {
            StreamSink sink = (StreamSink)SINKS_BY_STREAM.get(stream);
            // Reusing a sink adds one holder, and the stream then needs one more close before it
            // is really closed.
            sink.retain();
            return sink;
         }
      }
   }

   private StreamSink(PrintStream out) {
      stream = out;
      refCount = 1;
   }

   private synchronized void retain() {
      ++refCount;
   }

   private synchronized void release() {
      --refCount;
   }

   public synchronized void println(String message) {
      // Writes after the last release are silently dropped.
      if (IoUtils.strictMode == 0 && isClosed()) {
         return;
      }

      stream.println(message);
   }

   public synchronized void close() {
      int strict = IoUtils.strictMode;
      if (strict == 0) {
         if (this == STDOUT_SINK) {
            return;
         }

         release();
         // the stream is shared; close it only when the last user releases it
         if (refCount != 0) {
            return;
         }
      }

      stream.close();
   }

   public synchronized boolean isClosed() {
      int count = refCount;
      if (IoUtils.strictMode == 0) {
         // While IoUtils.strictMode is zero, the sink reports closed exactly when its count has
         // reached 0.
         count = count == 0 ? 1 : 0;
      }

      return (count & 1) != 0;
   }

   public PrintStream getStream() {
      return stream;
   }

   private static final StreamSink STDOUT_SINK = new StreamSink(System.out);
   /**
    * Maps each stream to its sink; this code never removes entries.
    */
   private static final Map SINKS_BY_STREAM = new HashMap();
   private final PrintStream stream;
   private int refCount;
}
