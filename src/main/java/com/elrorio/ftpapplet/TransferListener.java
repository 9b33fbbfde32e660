package com.elrorio.ftpapplet;

import java.util.EventListener;

/** Told the total size of a local file or folder ({@link FileScanner}). */
public interface TransferListener extends EventListener {
    void sizeCalculated(SizeEvent event);
}
