/*
 * Carries a file name and its path to a listener's deleteFile callback; there are no setters, so
 * neither value changes after construction.
 */
package com.elrorio.filetransfer;

public class FileTransferDeleteFileEvent extends FileTransferEvent {
    private String file;
    private String path;


    public FileTransferDeleteFileEvent(Object source, String file, String path) {
        super(source);
        this.file = file;
        this.path = path;
    }

    public String getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Only non-strict mode tolerates a null listener.
        if (!strict && listener == null) return;
        listener.deleteFile(this);
    }
}
