/*
 * Wraps an InputStream, forwards every read, skip and stream-control call to the source, and
 * counts the bytes that come back so progress can be reported to the owning FileTransfer. Each
 * counted read or skip goes through notifyIfNeeded. That method compares the bytes read since the
 * last report with the threshold. When the gap is large enough, it records a new mark and fires a
 * FileTransferProgressEvent through FileTransfer.fireProgressEvent. The shared static
 * FileTransferEvent.controlFlag is checked on each call, and it changes both whether bytes are
 * counted and how the threshold test behaves.
 */
package com.elrorio.filetransfer;

import java.io.IOException;
import java.io.InputStream;

class ProgressInputStream extends InputStream {

   private final InputStream source;
   private final String remotePath;
   private final String localPath;
   private final String fileName;
   private final long totalSize;
   private final long threshold;
   /**
    * Running count of the bytes returned by read and skip while the control flag is clear;
    * lastNotified holds its value at the most recent event.
    */
   private long bytesRead;
   private long lastNotified;
   final FileTransfer owner;

   private ProgressInputStream(FileTransfer owner, InputStream source, String remotePath, String localPath, String fileName, long totalSize, long threshold) {
      this.owner = owner;
      this.source = source;
      this.remotePath = remotePath;
      this.localPath = localPath;
      this.fileName = fileName;
      this.totalSize = totalSize;
      this.threshold = threshold;
   }

   @Override
   public int read() throws IOException {
      int b = this.source.read();
      // End of stream (-1) is not counted, and nothing is counted or reported while the control
      // flag is set.
      if(b != -1 && !FileTransferEvent.controlFlag) {
         ++this.bytesRead;
         this.notifyIfNeeded();
      }

      return b;
   }

   @Override
   public int read(byte[] buffer, int offset, int length) throws IOException {
      int read = this.source.read(buffer, offset, length);
      if(read != -1 && !FileTransferEvent.controlFlag) {
         this.bytesRead += (long)read;
         this.notifyIfNeeded();
      }

      return read;
   }

   @Override
   public long skip(long n) throws IOException {
      long skipped = this.source.skip(n);
      // Skipped bytes count as progress just like read ones, so a skip can trigger an event.
      if(skipped != -1L && !FileTransferEvent.controlFlag) {
         this.bytesRead += skipped;
         this.notifyIfNeeded();
      }

      return skipped;
   }

   @Override
   public int available() throws IOException {
      return this.source.available();
   }

   @Override
   public void close() throws IOException {
      this.source.close();
   }

   @Override
   public void mark(int readLimit) {
      this.source.mark(readLimit);
   }

   @Override
   public void reset() throws IOException {
      this.source.reset();
   }

   @Override
   public boolean markSupported() {
      return this.source.markSupported();
   }

   private void notifyIfNeeded() {
      if(this.isThresholdReached() || FileTransferEvent.controlFlag) {
         this.fireProgress();
      }

   }

   private boolean isThresholdReached() {
      // Example with threshold 1000: after reads of 512 and 512, the gap is 1024 - 0, which
      // exceeds 1000, so an event fires and lastNotified becomes 1024; a gap of exactly 1000 does
      // not fire.
      long sinceLastNotified = this.bytesRead - this.lastNotified;
      // With the control flag set, the test flips: it passes for any gap other than exactly the
      // threshold.
      if(FileTransferEvent.controlFlag) {
         return sinceLastNotified != this.threshold;
      }

      return sinceLastNotified > this.threshold;
   }

   private void fireProgress() {
      // The mark moves before the event is sent, so the next gap is measured from this report; the
      // event carries 0 in the slot where ProgressOutputStream passes 1, along with the byte count
      // and the total size.
      this.lastNotified = this.bytesRead;
      FileTransfer.fireProgressEvent(this.owner, new FileTransferProgressEvent(this.owner, this.fileName, this.remotePath, this.localPath, 0, this.bytesRead, 0L, this.totalSize));
   }

   /**
    * Package-level constructor that chains to the private one, so this callback-taking signature
    * is the only way to create the stream from outside the class.
    */
   ProgressInputStream(FileTransfer owner, InputStream source, String remotePath, String localPath, String fileName, long totalSize, long threshold, TransferProgressCallback callback) {
      this(owner, source, remotePath, localPath, fileName, totalSize, threshold);
   }
}
