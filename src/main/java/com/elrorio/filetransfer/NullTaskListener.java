package com.elrorio.filetransfer;

/**
 * Listener that does nothing.
 */
public class NullTaskListener implements FileTransferTaskListener {

    @Override
    public void onTaskComplete(FileTransferTask task) {
    }
}
