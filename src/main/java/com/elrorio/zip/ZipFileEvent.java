package com.elrorio.zip;

import java.io.File;
import java.util.EventObject;

/**
 * The event occured when a file is zipped.
 */
public class ZipFileEvent extends EventObject {
  private File file;
  private static final long serialVersionUID = -2519273170492992626L;

  /**
   * Create a <code>ZipFileEvent</code> item.
   */
  public ZipFileEvent(Object source, File file) {
    super(source);
    this.file = file;
  }

  /**
   * returns the file which causes the event.
   */
  public File getFile() {
    return file;
  }

  /**
   * Dispatches the event to its listener.
   */
  public void dispatchTo(FileListener target) {
    if (null == target) {
      return;
    }
    target.onCompressed(this);
  }
}
