package com.elrorio.c.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;

/**
 * Opens the file in read-write mode, sets its length to size when constructed, and passes each
 * write straight to the RandomAccessFile.
 */
public class PresizedFileOutputStream extends OutputStream {

   protected final RandomAccessFile file;

   public PresizedFileOutputStream(String filename, long size) throws IOException {
      this(new File(filename), size);
   }

   public PresizedFileOutputStream(File file, long size) throws IOException {
      Checks.notNull(file);
      this.file = new RandomAccessFile(file, "rw");
      // If seek or setLength fails, the file is closed before the exception is rethrown, so the
      // constructor leaves no handle open.
      try {
         this.file.seek(size);
         this.file.setLength(size);
      } catch (IOException e) {
         close();
         throw e;
      }
   }

   public void close() {
      IoUtils.closeQuietly(file);
   }

   public void write(int b) throws IOException {
      file.write(b);
   }

   public void write(byte[] b, int off, int len) throws IOException {
      file.write(b, off, len);
   }
}
