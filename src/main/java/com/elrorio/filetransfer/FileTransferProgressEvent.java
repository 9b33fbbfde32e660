/*
 * Reports transfer progress for one file in either direction, chosen by mode. Three constructors
 * fill the same fields. The two shorter ones leave the local path null, and the first also starts
 * readBytes at zero. accept passes the event to a listener's progress callback.
 */
package com.elrorio.filetransfer;

public class FileTransferProgressEvent extends FileTransferEvent {

    /**
     * These are the expected values for mode, but the constructors store whatever int they are
     * given without checking it against them.
     */
    public final static int MODE_DOWNLOAD = 0;
    public final static int MODE_UPLOAD = 1;
    private long bytes;
    private long totalBytes;
    private long readBytes;
    private int mode;
    private String localFilePath;
    private String filename;
    private String absolutePath;


    public FileTransferProgressEvent(Object source, String filename, String path, int mode, long bytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = path;
        this.mode = mode;
        this.bytes = bytes;
        // No read count is supplied here, so getReadBytes reports 0 for events built this way.
        this.readBytes = 0;
        this.totalBytes = totalBytes;
    }

    public FileTransferProgressEvent(Object source, String filename, String path, int mode, long bytes,
                                     long readBytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = path;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = readBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * The skippedBytes argument is stored as readBytes. For example, skippedBytes 512 makes
     * getReadBytes() return 512.
     */
    public FileTransferProgressEvent(Object source, String filename, String remotePath, String localPath, int mode, long bytes, long skippedBytes, long totalBytes) {
        super(source);
        this.filename = filename;
        this.absolutePath = remotePath;
        this.localFilePath = localPath;
        this.mode = mode;
        this.bytes = bytes;
        this.readBytes = skippedBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * This is null unless the constructor that takes both a remote and a local path was used.
     */
    public String getLocalFilePath() {
        return localFilePath;
    }

    public long getReadBytes() {
        return readBytes;
    }

    public int getMode() {
        return mode;
    }

    public String getFilename() {
        return filename;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public long getBytes() {
        return bytes;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (!strict && listener == null) return;
        listener.progress(this);
    }
}
