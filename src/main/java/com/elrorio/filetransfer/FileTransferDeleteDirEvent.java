/*
 * Describes a directory removal by its name and path, and delivers it to a listener's deleteDir
 * callback when accept is called.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteDirEvent extends FileTransferEvent {
    private String directory;
    private String path;

    public FileTransferDeleteDirEvent(Object source, String directory, String path) {
        super(source);
        this.directory = directory;
        this.path = path;
    }

    public String getDirectory() {
        return directory;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Returns early for a null listener unless strict is set.
        if (!strict && listener == null) return;
        listener.deleteDir(this);
    }
}
