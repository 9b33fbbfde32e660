/*
 * Wraps a directory name so it can be routed, through accept, to a listener's changeDir callback.
 */
package com.elrorio.filetransfer;

public class FileTransferChangeDirEvent extends FileTransferEvent {
    private String directory;

    public FileTransferChangeDirEvent(Object source, String directory) {
        super(source);
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // With strict set, a null listener is not skipped, so the call below throws
        // NullPointerException.
        if (!strict && listener == null) return;
        listener.changeDir(this);
    }
}
