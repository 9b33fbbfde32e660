/*
 * Captures one download as final fields: the remote filename and path, the local path, the size,
 * the time and an interrupted flag. accept forwards the event to a listener's download callback.
 * toString interleaves label strings with the filename, size, time and path.
 */
package com.elrorio.filetransfer;

public class FileTransferDownloadEvent extends FileTransferEvent {
    private final String filename;
    private final String path;
    private final String localPath;
    private final long size;
    /**
     * Comes from the constructor's intr argument and is read back through isInterrupted.
     */
    private final boolean interrupted;
    private final long time;


    public FileTransferDownloadEvent(Object source, String filename, String path, String localPath, long size, long time, boolean intr) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.localPath = localPath;
        this.size = size;
        this.time = time;
        this.interrupted = intr;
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

    public boolean isInterrupted() {
        return interrupted;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (!strict && listener == null) return;
        listener.download(this);
    }

    @Override
    public String toString() {
        // The fields appear in the order filename, size, time, path, each preceded by a different
        // labels entry, at indices 1, 3, 2 and 0.
        return labels[1] + filename + labels[3] + size + labels[2] + time + labels[0] + path;
    }

    private final static String[] labels = new String[]{"", "", "", ""};

}
