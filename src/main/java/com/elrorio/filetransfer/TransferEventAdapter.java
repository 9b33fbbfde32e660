package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.DataEvent;
import com.elrorio.inet.ftp.DirectoryEvent;
import com.elrorio.inet.ftp.ErrorEvent;
import com.elrorio.inet.ftp.EventListenerAdapter;
import com.elrorio.inet.ftp.FileEntryEvent;
import com.elrorio.inet.ftp.FileMoveEvent;
import com.elrorio.inet.ftp.FileRenameEvent;
import com.elrorio.inet.ftp.LogoutEvent;
import com.elrorio.inet.ftp.MessageEvent;
import com.elrorio.inet.ftp.MessageEvent2;
import com.elrorio.inet.ftp.NamedCookieItem;
import com.elrorio.inet.ftp.RenameEvent;
import com.elrorio.inet.ftp.StatusEvent;
import com.elrorio.inet.ftp.TransferStartEvent;
import java.util.Vector;

class TransferEventAdapter extends EventListenerAdapter {
    private final FileTransferSession owner;

    TransferEventAdapter(FtpTransfer owner) {
        this.owner = owner;
    }

    TransferEventAdapter(FtpsTransfer owner) {
        this.owner = owner;
    }

    private void fire(FileTransferEvent event) {
        Vector listeners = owner instanceof FtpsTransfer ? FtpsTransfer.getListenerList((FtpsTransfer) owner)
                : FtpTransfer.getListeners((FtpTransfer) owner);
        for (int i = 0; i < listeners.size(); i++) {
            event.accept((FileTransferListener) listeners.elementAt(i));
        }
    }

    @Override
    public void handleEvent(MessageEvent2 event) {
        fire(new FileTransferConnectedEvent(owner, event.getText()));
    }

    @Override
    public void handleEvent(LogoutEvent event) {
        fire(new FileTransferDisconnectedEvent(owner, event.getHost()));
    }

    // the engine found the connection gone
    @Override
    public void handleEvent(StatusEvent event) {
        fire(new FileTransferDisconnectedEvent(owner, event.getMessage()));
    }

    @Override
    public void handleEvent(DataEvent event) {
        fire(new FileTransferCommandEvent(owner, event.getData()));
    }

    @Override
    public void handleEvent(NamedCookieItem event) {
        fire(new FileTransferResponseEvent(owner, event.getLabel()));
    }

    @Override
    public void handleEvent(MessageEvent event) {
        fire(new FileTransferChangeDirEvent(owner, event.getMessage()));
    }

    @Override
    public void handleEvent(FileMoveEvent event) {
        fire(new FileTransferCreateDirEvent(owner, event.getSourcePath(), event.getDestination()));
    }

    @Override
    public void handleEvent(FileRenameEvent event) {
        fire(new FileTransferDeleteDirEvent(owner, event.getFromPath(), event.getToPath()));
    }

    @Override
    public void handleEvent(ErrorEvent event) {
        fire(new FileTransferDeleteFileEvent(owner, event.getFile(), event.getDirectory()));
    }

    @Override
    public void handleEvent(RenameEvent event) {
        fire(new FileTransferRenameFileEvent(owner, event.getFrom(), event.getTo(), event.getDirectory()));
    }

    @Override
    public void handleEvent(TransferStartEvent event) {
        fire(new FileTransferUploadEvent(owner, event.getName(), event.getDirectory(), event.getLink(),
                event.getSize(), event.getMillis()));
    }

    @Override
    public void handleEvent(FileEntryEvent event) {
        fire(new FileTransferDownloadEvent(owner, event.getName(), event.getLink(), event.getOwner(),
                event.getSize(), event.getTimestamp(), false));
    }

    // direction 0 is sending (STOR), 1 receiving (RETR)
    @Override
    public void handleEvent(DirectoryEvent event) {
        int mode = event.getType() == 0 ? FileTransferProgressEvent.MODE_UPLOAD : FileTransferProgressEvent.MODE_DOWNLOAD;
        fire(new FileTransferProgressEvent(owner, event.getName(), event.getPath(), event.getLink(), mode,
                event.getSize(), event.getOffset(), event.getModified()));
    }
}
