/*
 * A popup menu tied to an FtpSession that remembers which transfer task it was opened for.
 */
package com.elrorio.ftpapplet;

import javax.swing.JPopupMenu;

public class ContextMenu extends JPopupMenu {
    final FtpSession owner;
    /**
     * Null until the first setTarget call.
     */
    private TransferTask target = null;

    public ContextMenu(FtpSession owner) {
        this.owner = owner;
    }

    public void setTarget(TransferTask target) {
        this.target = target;
    }

    public TransferTask getTarget() {
        return target;
    }
}
