/*
 * FileTransferTask invokes this callback from the finally block of call when the task finishes.
 */
package com.elrorio.filetransfer;

public interface FileTransferTaskListener {

    void onTaskComplete(FileTransferTask task);
}
