package com.elrorio.filetransfer;

import com.elrorio.inet.sftp.events.SftpListener;
import java.util.Vector;

class SftpTransferListener implements SftpListener {
    private final SftpTransfer owner;

    SftpTransferListener(SftpTransfer owner) {
        this.owner = owner;
    }

    private void fire(FileTransferEvent event) {
        Vector listeners = SftpTransfer.getListeners(owner);
        for (int i = 0; i < listeners.size(); i++) {
            event.accept((FileTransferListener) listeners.elementAt(i));
        }
    }

    public void connected(String hostname) {
        fire(new FileTransferConnectedEvent(owner, hostname));
    }

    public void disconnected(String hostname) {
        fire(new FileTransferDisconnectedEvent(owner, hostname));
    }

    public void dirChanged(String dir) {
        fire(new FileTransferChangeDirEvent(owner, dir));
    }

    public void dirCreated(String name, String path) {
        fire(new FileTransferCreateDirEvent(owner, name, path));
    }

    public void dirDeleted(String name, String path) {
        fire(new FileTransferDeleteDirEvent(owner, name, path));
    }

    public void fileDeleted(String name, String path) {
        fire(new FileTransferDeleteFileEvent(owner, name, path));
    }

    public void fileRenamed(String oldPath, String newPath, String dir) {
        fire(new FileTransferRenameFileEvent(owner, oldPath, newPath, dir));
    }

    public void downloaded(String name, String path, String localPath, long size, long millis) {
        fire(new FileTransferDownloadEvent(owner, name, path, localPath, size, millis, false));
    }

    public void uploaded(String name, String path, String localPath, long size, long millis) {
        fire(new FileTransferUploadEvent(owner, name, path, localPath, size, millis));
    }

    public void progress(String name, String path, String localPath, boolean upload, long bytes, long total) {
        fire(new FileTransferProgressEvent(owner, name, path, localPath,
            upload ? FileTransferProgressEvent.MODE_UPLOAD : FileTransferProgressEvent.MODE_DOWNLOAD, bytes, 0L, total));
    }
}
