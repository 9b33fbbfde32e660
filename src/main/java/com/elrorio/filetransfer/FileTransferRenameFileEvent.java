/*
 * Describes a rename within one path by its old and new file names and routes it to a listener's
 * renameFile callback.
 */
package com.elrorio.filetransfer;

public class FileTransferRenameFileEvent extends FileTransferEvent {
    private String oldFile;
    private String newFile;
    private String path;

    public FileTransferRenameFileEvent(Object source, String oldFile, String newFile, String path) {
        super(source);
        this.oldFile = oldFile;
        this.newFile = newFile;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public String getOldFile() {
        return oldFile;
    }

    public String getNewFile() {
        return newFile;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is skipped silently unless strict is enabled.
        if (!strict && listener == null) return;
        listener.renameFile(this);
    }
}
