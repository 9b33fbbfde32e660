/*
 * Background thread that totals the byte lengths of all regular files under a root, or of the root
 * alone when it is not a directory, and reports the sum once through sizeCalculated to each
 * TransferListener added before it runs. The file list is built first, then summed, then the
 * single SizeEvent is sent from this scanner thread, not the Swing event thread. Any exception is
 * printed and no event is sent.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.util.Vector;

import javax.swing.event.EventListenerList;

/**
 * Scans and totals the size of local files.
 */

public class FileScanner extends Thread {
    private File root = null;
    private long totalSize = 0;
    private FtpBrowser context = null;
    private EventListenerList listeners = null;

    public FileScanner(File aRoot, FtpBrowser parentApplet) {
        root = aRoot;
        totalSize = 0;
        context = parentApplet;
        listeners = new EventListenerList();
    }

    public void addListener(TransferListener listener) {
        listeners.add(TransferListener.class, listener);
    }

    public void removeListener(TransferListener listener) {
        listeners.remove(TransferListener.class, listener);
    }

    void fireEvent(SizeEvent evt) {
        Object[] l = listeners.getListenerList();
        // The listener array holds class/listener pairs, so even indexes are checked for the
        // TransferListener class and the listener sits at the next index.
        for (int i = 0; i < l.length; i += 2) {
            if (l[i] == TransferListener.class) {
                ((TransferListener) l[i + 1]).sizeCalculated(evt);
            }
        }
    }

    private Vector<File> listFilesRecursive(File root) {
        Vector<File> files = new Vector<File>();
        if (root.isDirectory()) {
            // listFiles returns null for an unreadable directory, which the loop treats as empty;
            // an empty directory yields an empty list and a total of 0.
            File[] subFiles = root.listFiles();
            for (int i = 0; subFiles != null && i < subFiles.length; i++) {
                if (subFiles[i].isFile()) {
                    files.add(subFiles[i]);
                } else {
                    files.addAll(listFilesRecursive(subFiles[i]));
                }
            }
            return files;
        }
        files.add(root);
        return files;
    }

    public void run() {
        try {
            Vector<File> files = listFilesRecursive(root);
            for (int i = 0; i < files.size(); i++) {
                totalSize += ((File) files.get(i)).length();
            }
            fireEvent(new SizeEvent(root, totalSize));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
