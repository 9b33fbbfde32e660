package com.elrorio.filetransfer;

import java.util.EventObject;

public abstract class FileTransferEvent extends EventObject {
    // flow flags of the obfuscated build: false, set by no code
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
