/*
 * Upload counterpart of the download event, without an interrupted flag. The remote filename and
 * path, the local path, the size and the time are final fields set once. accept forwards the event
 * to a listener's upload callback.
 */
package com.elrorio.filetransfer;

public class FileTransferUploadEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    private final long time;


    public FileTransferUploadEvent(Object source, String filename, String path, String localPath, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public String getLocalPath() {
        return localPath;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (!strict && listener == null) return;
        listener.upload(this);
    }

    @Override
    public String toString() {
        // Keeps the download event's field order of filename, size, time, path, but takes the
        // labels at indices 3, 2, 1 and 0.
        return labels[3] + filename + labels[2] + size + labels[1] + time + labels[0] + path;
    }

    private final static String[] labels = new String[]{"", "", "", ""};

}
