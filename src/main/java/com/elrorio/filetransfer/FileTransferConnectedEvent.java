/*
 * Records the hostname of a connection and passes itself to a listener's connected callback;
 * toString renders the prefix followed by the hostname.
 */
package com.elrorio.filetransfer;

public class FileTransferConnectedEvent extends FileTransferEvent {
    private String hostname;

    public FileTransferConnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        if (!strict && listener == null) return;
        listener.connected(this);
    }

    @Override
    public String toString() {
        // A null hostname shows up as the text null, because string concatenation converts it.
        return prefix + hostname;
    }

    private final static String prefix = "";

}
