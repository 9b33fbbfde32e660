/*
 * Stand-in for org.apache.webdav.lib.WebdavProgressEvent of the patched Jakarta Slide this program was built on;
 * Slide 2.1 from Maven Central has no such type. RangedWebdavResource fires it while a file goes up or down.
 */
package org.apache.webdav.lib;

import java.util.EventObject;

public class WebdavProgressEvent extends EventObject {

    private final String fileName;
    private final String path;
    private final long bytes;
    private final long totalBytes;

    public WebdavProgressEvent(Object source, String fileName, String path, long bytes, long totalBytes) {
        super(source);
        this.fileName = fileName;
        this.path = path;
        this.bytes = bytes;
        this.totalBytes = totalBytes;
    }

    public String getFileName() {
        return fileName;
    }

    public String getPath() {
        return path;
    }

    /** Bytes of the file transferred so far, counted from its start. */
    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }
}
