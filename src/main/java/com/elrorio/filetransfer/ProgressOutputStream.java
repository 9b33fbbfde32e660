/*
 * Wraps an OutputStream, forwards writes, flush and close to the target, and counts every byte
 * written so the owning FileTransfer can report progress. After each write, notifyIfNeeded fires a
 * FileTransferProgressEvent through FileTransfer.fireProgressEvent when the bytes since the last
 * report exceed the threshold or the running count equals the total size.
 */
package com.elrorio.filetransfer;

import java.io.IOException;
import java.io.OutputStream;

class ProgressOutputStream extends OutputStream {

   private final OutputStream target;
   private final String remotePath;
   private final String localPath;
   private final String fileName;
   private final long totalSize;
   private final long threshold;
   private long bytesWritten;
   private long lastNotified;
   final FileTransfer owner;

   private ProgressOutputStream(FileTransfer owner, OutputStream target, String remotePath, String localPath, String fileName, long totalSize, long threshold) {
      this.owner = owner;
      this.target = target;
      this.remotePath = remotePath;
      this.localPath = localPath;
      this.fileName = fileName;
      this.totalSize = totalSize;
      this.threshold = threshold;
   }

   @Override
   public void write(int b) throws IOException {
      this.target.write(b);
      // The count is raised only after the target write returns, so a write that throws leaves it
      // unchanged; unlike the input side, the control flag does not gate counting.
      ++this.bytesWritten;
      this.notifyIfNeeded();
   }

   @Override
   public void write(byte[] buffer, int offset, int length) throws IOException {
      this.target.write(buffer, offset, length);
      // The requested length is counted in full, since OutputStream.write either writes all of it
      // or throws.
      this.bytesWritten += (long)length;
      this.notifyIfNeeded();
   }

   @Override
   public void flush() throws IOException {
      this.target.flush();
   }

   @Override
   public void close() throws IOException {
      this.target.close();
   }

   private void notifyIfNeeded() {
      if(this.isThresholdReached() || FileTransferEvent.controlFlag) {
         this.fireProgress();
      }

   }

   private boolean isThresholdReached() {
      // Example with totalSize 2500 and threshold 1000: writes of 1024, 1024 and 452 fire at 1024
      // and 2048, then again at 2500 because the total is reached even though that gap is only
      // 452.
      long sinceLastNotified = this.bytesWritten - this.lastNotified;
      if(FileTransferEvent.controlFlag) {
         return sinceLastNotified != this.threshold;
      }

      // also reports once exactly the whole file has been written
      return sinceLastNotified > this.threshold || this.bytesWritten == this.totalSize;
   }

   private void fireProgress() {
      // The mark is reset before the event goes out, so later gaps start from here; the event
      // passes 1 where ProgressInputStream passes 0.
      this.lastNotified = this.bytesWritten;
      FileTransfer.fireProgressEvent(this.owner, new FileTransferProgressEvent(this.owner, this.fileName, this.remotePath, this.localPath, 1, this.bytesWritten, 0L, this.totalSize));
   }

   /**
    * Package-level constructor that chains to the private one, so this callback-taking signature
    * is the only way to create the stream from outside the class.
    */
   ProgressOutputStream(FileTransfer owner, OutputStream target, String remotePath, String localPath, String fileName, long totalSize, long threshold, TransferProgressCallback callback) {
      this(owner, target, remotePath, localPath, fileName, totalSize, threshold);
   }
}
