package com.elrorio.ftpapplet;

import java.awt.datatransfer.DataFlavor;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/**
 * Drag and drop onto a file table: a drop of files, when imports are enabled, runs {@link #doImport}.
 */
public abstract class AbstractImportHandler extends TransferHandler {
    protected FtpBrowser app;
    private boolean importEnabled = true;

    public AbstractImportHandler(FtpBrowser app) {
        super(null);
        this.app = app;
    }

    public void setImportEnabled(boolean enabled) {
        importEnabled = enabled;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return importEnabled && support.isDataFlavorSupported(DataFlavor.javaFileListFlavor);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }
        doImport((JComponent) support.getComponent());
        return true;
    }

    protected abstract void doImport(JComponent callerComponent);
}
