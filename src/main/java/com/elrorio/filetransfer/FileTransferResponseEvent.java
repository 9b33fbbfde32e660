/*
 * Wraps a received response string and delivers it through accept to a listener's responseReceived
 * callback.
 */
package com.elrorio.filetransfer;

public class FileTransferResponseEvent extends FileTransferEvent {
    private String response;

    public FileTransferResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // Strict mode turns a null listener into a NullPointerException.
        if (!strict && listener == null) return;
        listener.responseReceived(this);
    }
}
