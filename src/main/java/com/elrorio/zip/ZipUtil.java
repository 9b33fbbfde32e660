package com.elrorio.zip;

import com.elrorio.util.LicenseValidator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * <p>
 * This is the main ZIP process class, which will do the work.<br>
 * User can specify, which file or directory to Compress.<br>
 * User can also specify the Compressed zip file name.<br>
 * All this will be done using <code>java.util.zip</code> classes.
 * </p>
 * <p>
 * <code>ZipUtil</code> support compress files in a folder recursively,
 * that's mean that if there are sub-folders, it will create
 * new entries inside the destination archive. It also create
 * the necessary folders when uncompressing existent compressed
 * files.
 * </p>
 * The following example shows a simple user of the ZIP component. <pre>
 * File aFile = new File("test.zip");
 *
 * ZipUtil util = new ZipUtil();
 * util.addListener(new FileListener() {
 *   JLabel label = new JLabel();
 *   public void onCompressed(ZipFileEvent event) {
 *     label.setText("Compressed file : " + event.getFile().getName());
 *     label.paintImmediately(label.getBounds());
 *   }
 *   public void onDecompressed(UnzipFileEvent event) {
 *   }
 * });
 *
 * //compress the folder lib
 * File aDir = new File("lib");
 * util.compress(aDir);
 *
 * //uncompress the test.zip file into test folder
 * util.decompress(aFile, new File("test"));</pre>
 *
 * @see java.util.zip.ZipOutputStream
 * @see java.util.zip.ZipInputStream
 */
public class ZipUtil implements FileOperations {
  public static final char SLASH = '/';
  public static final char BACKSLASH = '\\';
  public static final int BUFFER_SIZE = 1024;

  private String currentPath = "";

  private final transient Vector listeners = new Vector();
  private static final String[] STRINGS = {".zip", "Cannot extract into ", ": not a directory"};

  /*
   * Restores a string stored XOR-masked with a repeating five-value key.
   */
  private static String decode(String masked) {
    char[] chars = masked.toCharArray();
    for (int i = 0; i < chars.length; i++) {
      int key;
      switch (i % 5) {
        case 0:
          key = 88;
          break;
        case 1:
          key = 117;
          break;
        case 2:
          key = 114;
          break;
        case 3:
          key = 28;
          break;
        default:
          key = 73;
          break;
      }
      chars[i] = (char) (chars[i] ^ key);
    }
    return new String(chars).intern();
  }

  /**
   * Creates a <code>ZipUtil</code> object.
   */
  public ZipUtil() {
    LicenseValidator v = new LicenseValidator();
    if (!v.isValid()) {
      throw new RuntimeException(v.getErrorMessage());
    }
  }

  /**
  * Compress a file or directory.
  *
  * The following example show you how to compress a file. <pre>
  *   File aDir = new File("/temp/file/");
  *   util.compress(aDir);</pre>
  *
  * @param file a file or directory for compression
  * @exception FileException if compression fails
  */
  public void compress(File file) throws FileException {
    try {
      File zipFile;
      if (file.isDirectory()) {
        zipFile = new File(file, file.getName()+ STRINGS[0]);
      }
      else {
        zipFile = new File(file.getAbsolutePath()+ STRINGS[0]);
      }
      compress(file, zipFile);
    }
    catch (Exception ex) {
      throw new FileException(ex.getMessage(), ex);
    }
  }

  /**
   * Compress a file or directory to a ZIP file.
   *
   * The following example shows you how to compress a file into an archive with a chosen name. <pre>
   *   File aFile = new File("/temp/file.txt");
   *   util.compress(aFile, new File("install.exe"));</pre>
   *
   * @param fileToZip a file or directory, which will be compressed.
   * @param zipFile a compressed archive file.
   * @exception FileException if compression fails
   */
  public void compress(File fileToZip, File zipFile) throws FileException {
    ZipOutputStream out = null;
    try {
      File result = zipFileNameFor(zipFile, fileToZip.getName());
      out = new ZipOutputStream(new FileOutputStream(result));
      addToZip(out, fileToZip, "", result);
      out.close();
    }
    catch (Exception ex) {
      throw new FileException(ex.getMessage(), ex);
    }
    finally {
      try {
        if (out != null) {
          out.close();
        }
      }
      catch (Exception ex) {}
    }
  }

  /**
   * Add folder content to zip file.
   */
  private void addToZip(ZipOutputStream out, File file, String path, File zipFile)
      throws FileException {
    File[] files;
    if (file.isDirectory()) {
      if (path.length()==0) {
        currentPath = file.getName();
      }
      else {
        currentPath = path + SLASH + file.getName();
      }
      files = file.listFiles();
    }
    else {
      files = new File[] {file};
    }

    int count;
    byte[] b = new byte[BUFFER_SIZE];

    for (int i=0; files != null && i<files.length; i++) {
      FileInputStream in = null;
      try {
        File f = files[i];
        if (f.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
          continue;
        }
        if (f.isDirectory()) {
          addToZip(out, f, currentPath, zipFile);
          int pathLength = currentPath.lastIndexOf(SLASH);
          currentPath = currentPath.substring(0, pathLength);
          continue;
        }
        in = new FileInputStream(f);
        boolean onlyOneFile = (file.isFile());
        boolean hasManyFiles = (files.length > 1);
        if (onlyOneFile && !hasManyFiles) {
          out.putNextEntry(new ZipEntry(f.getName()));
        }
        else {
          out.putNextEntry(new ZipEntry(currentPath+ SLASH+ f.getName()));
        }

        while ((count = in.read(b)) > 0) {
          out.write(b, 0, count);
        }
        fireFileZipped(new ZipFileEvent(this, f));
        out.closeEntry();
        in.close();
      }
      catch (Exception ex) {
        throw new FileException(ex.getMessage(), ex);
      }
      finally {
        try {
          out.closeEntry();
          in.close();
        }
        catch (Exception ex) {}
      }
    }
    if (files.length==0) {
      try {
        out.putNextEntry(new ZipEntry(currentPath+ SLASH));
      }
      catch (IOException ex) {
        throw new FileException(ex.getMessage(), ex);
      }
    }
  }

  /**
   * Compress some files to a ZIP file.
   *
   * The following example shows you how to compress some files to a ZIP file. <pre>
   * File aZipFile = new File("temp.zip");
   * File file1 = new File("temp.txt");
   * File file2 = new File("temp.mdb");
   * Vector files = new Vector();
   * files.addElement(file1);
   * files.addElement(file2);
   * util.zipFiles(aZipFile, files);</pre>
   *
   * @param zipFile the resulting zip file
   * @param files the list of <code>java.io.File</code> object.
   * @exception FileException if compression can't be done
   */
  public void zipFiles(File zipFile, Vector files) throws FileException {
    ZipOutputStream out = null;
    File f;

    try {
      out = new ZipOutputStream(new FileOutputStream(zipFile));
    }
    catch (Exception ex) {
      throw new FileException(ex.getMessage(), ex);
    }
    byte[] b = new byte[BUFFER_SIZE];

    for (int i=0; i<files.size(); i++) {
      FileInputStream in = null;
      try {
        f = (File)files.get(i);
        if (f.getAbsolutePath().equals(zipFile.getAbsolutePath())) {
          continue;
        }
        currentPath = "";
        if (f.isDirectory()) {
          addToZip(out, f, currentPath, zipFile);
          continue;
        }
        in = new FileInputStream(f);
        out.putNextEntry(new ZipEntry(f.getName()));

        int count;
        while ((count = in.read(b)) > 0) {
          out.write(b, 0, count);
        }
        fireFileZipped(new ZipFileEvent(this, f));
        out.closeEntry();
        in.close();
      }
      catch (Exception ex) {
        throw new FileException(ex.getMessage(), ex);
      }
    }
    try {
      out.finish();
      out.close();
    }
    catch (Exception ex) {
      throw new FileException(ex.getMessage(), ex);
    }
  }

  /**
   * <p>
   * uncompress a file into its parent file directory.<br>
   * If the file is in <code>C:\temp\arch.zip</code>, then
   * the extracted files will be stored in <code>C:\temp</code> directory.<br>
   * If the file contains sub-directories, then a directory will be created accordingly.
   * </p>
   * The following example decompresses the file also in the same folder. <pre>
   *   File aZipFile = new File("/temp/myprogram.zip");
   *   util.decompress(aZipFile);</pre>
   *
   * @param file A file to decompress.
   * @exception FileException if file can't be decompressed.
   */
  public void decompress(File file) throws FileException {
    File outputFile = file.getAbsoluteFile().getParentFile(); //same-father-level
    decompress(file, outputFile);
  }

  /*
   * An entry is skipped only when its name ends with both separators;
   * directory entries are handled during extraction.
   */
  private boolean isFileEntry(ZipEntry entry) {
    return !(entry.getName().endsWith(String.valueOf(SLASH))
        && entry.getName().endsWith(String.valueOf(BACKSLASH)));
  }

  /**
   * uncompress a file into specified directory.
   *
   * The following example decompresses the file to system temporary directory. <pre>
   *   File zipFile = new File("/temp/myprogram.zip");
   *   util.decompress(zipFile, new File(System.getProperty("java.io.tmpdir")));</pre>
   *
   * @param file A file to decompress.
   * @param outputDir the directory to extract into.
   * @exception FileException if file can't be decompressed.
   */
  public void decompress(File file, File outputDir) throws FileException {
    ZipInputStream in = null;
    FileInputStream fileIn = null;
    BufferedOutputStream fileOut = null;
    FileOutputStream out = null;
    ZipEntry entry;

    try {
      fileIn = new FileInputStream(file);
      in = new ZipInputStream(new BufferedInputStream(fileIn));

      byte[] b = new byte[BUFFER_SIZE];
      while ((entry = in.getNextEntry()) != null) {
        if (isFileEntry(entry)) {
          String entryPath = "";
          String dir = outputDir.getAbsolutePath().replace(BACKSLASH, SLASH);
          String entryName = entry.getName().replace(BACKSLASH, SLASH);
          if (outputDir.isDirectory()) {
            entryPath = dir+ SLASH+ entryName;
          }
          else {
            throw new FileException(STRINGS[1]+ outputDir.getName()+ STRINGS[2]);
          }
          if (!isInsideDirectory(outputDir, new File(entryPath))) {
            throw new FileException("Entry is outside of the target directory: " + entry.getName());
          }

          int pos = entryPath.lastIndexOf(SLASH);
          String newDir = entryPath.substring(0, pos);
          ensureDirectory(newDir);
          if (pos != entryPath.length() - 1) { //entry is not a directory
            out = new FileOutputStream(entryPath);
            fileOut = new BufferedOutputStream(out, BUFFER_SIZE);
            int len;
            while ((len = in.read(b, 0, BUFFER_SIZE)) != -1) {
              fileOut.write(b, 0, len);
            }
            fileOut.flush();
            fileOut.close();
            out.flush();
            out.close();
          }
          fireFileUnzipped(new UnzipFileEvent(this, new File(entryPath)));
        }
      }
    }
    catch (Exception ex) {
      throw new FileException(ex.getMessage(), ex);
    }
    finally {
      try {
        in.close();
      }
      catch (Exception ex) {}
    }
  }

  /*
   * Checks that the target resolves to a location within the base directory.
   */
  private boolean isInsideDirectory(File baseDir, File target) throws IOException {
    String base = baseDir.getCanonicalPath();
    String path = target.getCanonicalPath();
    if (path.equals(base)) {
      return true;
    }
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return path.startsWith(prefix);
  }

  /*
   * Make sure the require directory is created.
   */
  private void ensureDirectory(String dir) {
    File newDir = new File(dir);
    if (!newDir.exists()) {
      newDir.mkdirs();
    }
  }

  /**
   * Adds a <code>FileListener</code> into the utility.
   * @param l A file listener.
   */
  public void addListener(FileListener l) {
    listeners.addElement(l);
  }

  /**
   * Removes a <code>FileListener</code> from the utility.
   * @param l A file listener previously added in the utility.
   */
  public void removeListener(FileListener l) {
    listeners.removeElement(l);
  }

  protected synchronized void fireFileZipped(ZipFileEvent e) {
    Vector targets;
    if (listeners.size() > 0) {
        targets = (Vector)listeners.clone();
        for (Enumeration l = targets.elements(); l.hasMoreElements(); ) {
          ((FileListener)l.nextElement()).onCompressed(e);
        }
    }
  }

  protected synchronized void fireFileUnzipped(UnzipFileEvent e) {
    Vector targets;
    if (listeners.size() > 0) {
        targets = (Vector)listeners.clone();
        for (Enumeration l = targets.elements(); l.hasMoreElements(); ) {
          ((FileListener)l.nextElement()).onDecompressed(e);
        }
    }
  }

  private File zipFileNameFor(File fileAsProvidedByClient, String originalFileName) {
    File outputFile;  //the file we are going to actually create
    if (fileAsProvidedByClient.isDirectory()) {
      outputFile = new File(fileAsProvidedByClient, originalFileName+ STRINGS[0]);
    }
    else {
      outputFile = fileAsProvidedByClient;
    }
    return outputFile;
  }
}
