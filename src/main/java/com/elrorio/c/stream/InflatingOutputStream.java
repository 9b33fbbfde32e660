/*
 * Accepts compressed bytes through write, passes them to an Inflater in slices of at most
 * BUFFER_SIZE, and writes the decompressed bytes to the sink through buffer. flush pulls out any
 * output still pending in the inflater and then flushes the sink. close flushes, ends the inflater
 * and closes the sink, after which every write or flush throws.
 */
package com.elrorio.c.stream;

import com.elrorio.util.IoUtils;
import com.elrorio.util.Checks;

import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class InflatingOutputStream extends OutputStream {

   private static final int BUFFER_SIZE = 512;
   private static final int MIN_CHUNK_SIZE = 1;
   private final OutputStream sink;
   private final Inflater inflater;
   private final byte[] buffer;
   private final byte[] singleByte;
   /**
    * This is set in close's finally block, so a close that fails still leaves the stream closed.
    */
   private boolean closed;

   public InflatingOutputStream(OutputStream sink, Inflater inflater, int bufferSize) {
      Checks.checkNotNull(sink);
      this.sink = sink;
      Checks.checkNotNull(inflater);
      this.inflater = inflater;
      // bufferSize sizes only the output buffer; input slices are always capped at BUFFER_SIZE.
      this.buffer = new byte[bufferSize];
      this.singleByte = new byte[1];
   }

   public InflatingOutputStream(OutputStream sink, Inflater inflater) {
      this(sink, inflater, BUFFER_SIZE);
   }

   public InflatingOutputStream(OutputStream sink) {
      this(sink, new Inflater());
   }

   public void close() throws IOException {
      if (closed) {
         return;
      }
      try {
         flush();
         inflater.end();
      } finally {
         IoUtils.closeQuietly(sink);
         closed = true;
      }
   }

   public void flush() throws IOException {
      ensureOpen();
      boolean finished = inflater.finished();
      if (finished) {
         return;
      }
      try {
         do {
            // Without new input the inflater can give no more output, so flushing stops here.
            if (inflater.needsInput()) {
               break;
            }
            int i = inflater.inflate(buffer, 0, buffer.length);
            if (i < 1) {
               break;
            }
            sink.write(buffer, 0, i);
         } while (!inflater.finished());
      } catch (DataFormatException e) {
         throw IoUtils.toIOException(e);
      }
      sink.flush();
   }

   public void write(int b) throws IOException {
      singleByte[0] = (byte) b;
      write(singleByte, 0, 1);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      ensureOpen();
      try {
         while (true) {
            if (inflater.needsInput()) {
               // All input from this call has been handed to the inflater.
               if (len < MIN_CHUNK_SIZE) {
                  return;
               }
               // For example, len 1300 is fed as 512, then 512, then 276, with output drained
               // after each slice.
               int length = Math.min(len, BUFFER_SIZE);
               inflater.setInput(b, off, length);
               off += length;
               len -= length;
            }
            int bytes;
            // drain everything the inflater can produce from the current input
            while ((bytes = inflater.inflate(buffer, 0, buffer.length)) > 0) {
               sink.write(buffer, 0, bytes);
            }
            // After the end of the compressed data, any bytes of this call that were not yet fed
            // are left unread.
            if (inflater.finished()) {
               return;
            }
            if (inflater.needsDictionary()) {
               throw new IOException("");
            }
         }
      } catch (DataFormatException e) {
         throw IoUtils.toIOException(e);
      }
   }

   private void ensureOpen() throws IOException {
      if (closed) {
         throw new IOException("Stream closed");
      }
   }
}
