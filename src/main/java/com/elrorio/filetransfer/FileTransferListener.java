package com.elrorio.filetransfer;

import java.util.EventListener;

public interface FileTransferListener extends EventListener {

    void changeDir(FileTransferChangeDirEvent event);

    void commandSent(FileTransferCommandEvent event);

    void connected(FileTransferConnectedEvent event);

    void createDir(FileTransferCreateDirEvent event);

    void deleteDir(FileTransferDeleteDirEvent event);

    void deleteFile(FileTransferDeleteFileEvent event);

    void disconnected(FileTransferDisconnectedEvent event);

    void download(FileTransferDownloadEvent event);

    void progress(FileTransferProgressEvent event);

    void renameFile(FileTransferRenameFileEvent event);

    void responseReceived(FileTransferResponseEvent event);

    void upload(FileTransferUploadEvent event);
}
