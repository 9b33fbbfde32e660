package com.elrorio.zip;

import java.io.File;
import java.util.EventObject;

/**
 * Apply when a file is unzipped.
 */
public class UnzipFileEvent extends EventObject {
  private static final long serialVersionUID = -2669016231815638504L;
  private File file;

  /**
   * Creates a <code>UnzipFileEvent</code>.
   */
  public UnzipFileEvent(Object source, File file) {
    super(source);
    this.file = file;
  }

  /**
   * Returns the file which causes the event.
   */
  public File getFile() {
    return file;
  }

  /**
   * Dispatches the event.
   */
  public void dispatchTo(FileListener target) {
    if (null == target) {
      return;
    }
    target.onDecompressed(this);
  }
}
