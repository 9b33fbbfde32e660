/*
 * Holds one queued transfer together with its progress display. Each constructor fills only one
 * side: either a local DownloadInfo with a TransferWorker, or remote TransferSettings with a
 * FileTransferWorker. Size, path and output stream are taken from whichever side is set, and
 * startTransfer runs the task on a new TransferThread. Stopping and completing first call into the
 * owning worker, then change the flag or stop the panel's progress. When FtpBrowser.debugFlag is
 * set, every branch reads the remote side.
 */
package com.elrorio.ftpapplet;

import java.io.File;

import javax.swing.JProgressBar;

public class TransferTask {

    private DownloadInfo localFile = null;
    private TransferSettings remoteFile = null;
    private boolean stopped = false;
    private boolean done = false;
    /**
     * This bar is separate from the panel's own bar: getProgress and setProgress use this one,
     * while updateProgress goes through the panel.
     */
    private JProgressBar progressBar = null;
    private TransferWorker localTransfer = null;
    private FileTransferWorker remoteTransfer = null;
    private ClipboardPanel progressController = null;
    private FtpBrowser transferHandler = null;
    private boolean paused = false;
    private boolean autoStart = false;

    public TransferTask(DownloadInfo file,
                        TransferWorker transfer,
                        boolean autostart) {
        localFile = file;
        stopped = false;
        progressBar = new JProgressBar();
        localTransfer = transfer;
        // The owning browser comes from the worker's configuration; getTransferHandler and
        // getHandler both return it.
        transferHandler = transfer.getConfig();
        progressController = new ClipboardPanel(this);
        autoStart = autostart;
    }

    public TransferTask(TransferSettings file,
                        FileTransferWorker transfer,
                        boolean indeterminate,
                        boolean autostart) {
        remoteFile = file;
        stopped = false;
        progressBar = new JProgressBar();
        remoteTransfer = transfer;
        transferHandler = transfer.getSettings();
        progressController = new ClipboardPanel(this);
        // Only the remote constructor can make the panel's bar indeterminate.
        progressController.getProgressBar().setIndeterminate(
            indeterminate);
        autoStart = autostart;
    }

    public boolean isAutoStart() {
        return autoStart;
    }

    public void setDone(boolean flag) {
        done = flag;
    }

    public boolean isDone() {
        return done;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean state) {
        paused = state;
    }

    public FtpBrowser getTransferHandler() {
        return transferHandler;
    }

    public FtpBrowser getHandler() {
        return transferHandler;
    }

    /**
     * Requires a local task, since remote tasks leave localFile null.
     */
    public void deleteFile(File deleted) {
        localFile.delete(deleted);
    }

    public DownloadInfo getLocalFile() {
        return localFile;
    }

    public TransferSettings getRemoteFile() {
        return remoteFile;
    }

    /**
     * Local tasks report the file's current length on disk and remote ones the size stored in
     * their settings; with debugFlag set, the remote size is always read.
     */
    public long getSize() {
        if (FtpBrowser.debugFlag) {
            return getRemoteFile().getSize();
        } else {
            if (localFile != null) {
                return getLocalFile().getFile().length();
            } else {
                return getRemoteFile().getSize();
            }
        }
    }

    /**
     * Gives the absolute local path for local tasks and the host from the settings for remote
     * ones.
     */
    public String getPath() {
        if (FtpBrowser.debugFlag) {
            return getRemoteFile().getHost();
        } else {
            if (localFile != null) {
                return getLocalFile().getFile().getAbsolutePath();
            } else {
                return getRemoteFile().getHost();
            }
        }
    }
    
    /**
     * Returns the stream that finishTransfer prints the panel's content to.
     */
    public TextAreaPrintStream getConnection() {
        if (FtpBrowser.debugFlag) {
            return remoteTransfer.getListener();
        } else {
            if (localTransfer != null) {
                return localTransfer.getListener();
            } else {
                return remoteTransfer.getListener();
            }
        }
    }

    public TransferThread startTransfer() {
        TransferThread thread = new TransferThread(this);
        thread.start();
        return thread;
    }

    /**
     * The worker is told before the flag changes: a local task enqueues itself on its
     * TransferWorker, and a remote one reports itself to its FileTransferWorker.
     */
    public void setStopped(boolean flag) {
        if (FtpBrowser.debugFlag) {
            stopped = flag;
        } else if (localTransfer != null) {
            localTransfer.enqueue(this);
            stopped = flag;
        } else if (remoteTransfer != null) {
            remoteTransfer.reportTransfer(this);
            stopped = flag;
        } else {
            stopped = flag;
        }
    }

    /**
     * Calls the owning worker's start method first; every branch ends by stopping the panel's
     * progress.
     */
    public void complete() {
        if (FtpBrowser.debugFlag) {
            getProgressController().stopProgress();
        } else if (localTransfer != null) {
            localTransfer.startTransfer();
            getProgressController().stopProgress();
        } else if (remoteTransfer != null) {
            remoteTransfer.beginTransfer();
            getProgressController().stopProgress();
        } else {
            getProgressController().stopProgress();
        }
    }

    public boolean isStopped() {
        return stopped;
    }

    /**
     * The size is reduced to its sign, -1, 0 or 1. With debugFlag that sign is returned as is.
     * Otherwise a positive size returns the bar's value and zero or negative returns 100: size 0
     * gives 100, size 4096 gives the current bar value.
     */
    public int getProgress() {
        long localSize = getSize();
        int remoteSize = ((localSize < 0) ? -1 : (localSize == 0) ? 
            0 : 1);
        if (FtpBrowser.debugFlag) {
            return remoteSize;
        } else {
            if (remoteSize > 0) {
                return progressBar.getValue();
            } else {
                return 100;
            }
        }
    }

    public void setProgress(int value) {
        progressBar.setValue(value);
    }

    public void updateProgress(final int value) {
        progressController.updateProgress(value);
    }

    public void setSize(long size) {
        progressController.setSize(size);
    }

    public void setTransferred(long transferred) {
        progressController.setTransferred(transferred);
    }

    /**
     * Prints the panel's accumulated content to the connection stream, then resets the panel.
     */
    public void finishTransfer() {
        getConnection().print(progressController.getContent());
        progressController.reset();
    }

    public ClipboardPanel getProgressController() {
        return progressController;
    }

    /**
     * Only the worker matching the constructor used is non-null, so callers of these accessors
     * must expect the other to be null.
     */
    static TransferWorker getLocalTransfer(TransferTask task) {
        return task.localTransfer;
    }

    static FileTransferWorker getRemoteTransfer(TransferTask task) {
        return task.remoteTransfer;
    }

}
