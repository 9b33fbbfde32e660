/*
 * Mirrors the connected event for the end of a session: it holds a hostname, passes itself to a
 * listener's disconnected callback, and prints as the prefix plus the hostname.
 */
package com.elrorio.filetransfer;

public class FileTransferDisconnectedEvent extends FileTransferEvent {
    private String hostname;

    public FileTransferDisconnectedEvent(Object source, String hostname) {
        super(source);
        this.hostname = hostname;
    }

    public String getHostname() {
        return hostname;
    }

    @Override
    public void accept(FileTransferListener listener) {
        // In strict mode a null listener reaches the call below and throws.
        if (!strict && listener == null) return;
        listener.disconnected(this);
    }

    @Override
    public String toString() {
        return prefix + hostname;
    }

    private final static String prefix = "";

}
