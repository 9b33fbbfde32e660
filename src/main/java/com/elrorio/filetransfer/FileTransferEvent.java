package com.elrorio.filetransfer;

import java.util.EventObject;

/**
 * An event of a file transfer session, handed to each FileTransferListener through accept.
 */
public abstract class FileTransferEvent extends EventObject {
    /** Opaque flow flags of the obfuscated build: false, and set by no code. */
    public static boolean strict;
    public static boolean bypass;
    public static boolean controlFlag;
    public static boolean compatMode;
    public static boolean alternateFlow;

    protected FileTransferEvent(Object source) {
        super(source);
    }

    public abstract void accept(FileTransferListener listener);
}
