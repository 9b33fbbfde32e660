package com.elrorio.ftpapplet;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

/** Drag and drop of the local table's selection; drops from outside the program are refused. */
public abstract class AbstractImportHandler extends TransferHandler {
    private static final DataFlavor SELECTION = new DataFlavor(JComponent.class, "selection");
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
    public int getSourceActions(JComponent c) {
        return COPY;
    }

    @Override
    protected Transferable createTransferable(final JComponent c) {
        return new Transferable() {
            public DataFlavor[] getTransferDataFlavors() {
                return new DataFlavor[] { SELECTION };
            }

            public boolean isDataFlavorSupported(DataFlavor flavor) {
                return SELECTION.equals(flavor);
            }

            public Object getTransferData(DataFlavor flavor) {
                return c;
            }
        };
    }

    @Override
    public boolean canImport(TransferSupport support) {
        return importEnabled && support.isDataFlavorSupported(SELECTION);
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
