package com.elrorio.filetransfer;

import java.util.Vector;

public abstract class FileTransfer implements FileTransferSession {
    // defaults of the site editor (com.elrorio.ftpapplet)
    public static final String DEFAULT_REMOTE_DIR = "/";
    public static final Long DEFAULT_REMOTE_LIMIT = Long.valueOf(0L);
    public static final String DEFAULT_SSH_KEY = System.getProperty("user.home") + "/.ssh/id_rsa";
    public static final String DEFAULT_KEY_PASSWORD = "";
    private Vector listeners = new Vector();

    public synchronized void addTransferListener(FileTransferListener listener) {
        Vector copy = (Vector) listeners.clone();
        copy.addElement(listener);
        listeners = copy;
    }

    public synchronized void removeTransferListener(FileTransferListener listener) {
        Vector copy = (Vector) listeners.clone();
        copy.removeElement(listener);
        listeners = copy;
    }

    protected void fireEvent(FileTransferEvent event) {
        Vector current = listeners;
        for (int i = 0; i < current.size(); i++) {
            event.accept((FileTransferListener) current.elementAt(i));
        }
    }

    static void fireProgressEvent(FileTransfer owner, FileTransferProgressEvent event) {
        owner.fireEvent(event);
    }
}
