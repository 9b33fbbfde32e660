/*
 * Holds one command string and passes itself to a listener's commandSent callback when visited
 * through accept.
 */
package com.elrorio.filetransfer;

public class FileTransferCommandEvent extends FileTransferEvent {
     private String command;

    public FileTransferCommandEvent(Object source, String command) {
        super(source);
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // A null listener is ignored only when strict is off.
        if (!strict && listener == null) return;
        listener.commandSent(this);
    }
}
