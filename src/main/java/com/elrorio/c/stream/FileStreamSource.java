package com.elrorio.c.stream;

import com.elrorio.util.Checks;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Simple file as a {@link StreamSource}. No fancy seeking, random access
 * or anything like that, just read/write against the file.
 */
public class FileStreamSource implements StreamSource {

   protected final File file;

   /**
    * Create a stream source for the given file.
    *
    * @param file file.
    */
   public FileStreamSource(File file) {
      Checks.notNull(file);

      this.file = file;
   }

   /**
    * Create a stream source for the given file.
    *
    * @param filename name of file.
    */
   public FileStreamSource(String filename) {
      this(new File(filename));
   }

   public boolean isWritable() {
      return file.canWrite();
   }

   public boolean isReadable() {
      return file.canRead();
   }

   public InputStream openInputStream() throws IOException {
      return new FileInputStream(file);
   }

   public OutputStream openOutputStream() throws IOException {
      return new FileOutputStream(file);
   }

   public File getFile() {
      return file;
   }

   @Override
   public String toString() {
      return "" + file + "";
   }
}
