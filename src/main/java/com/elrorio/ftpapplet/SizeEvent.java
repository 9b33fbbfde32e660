package com.elrorio.ftpapplet;

import java.io.File;
import java.util.EventObject;

/** The total size of a local file or folder. */
public class SizeEvent extends EventObject {
    private final long size;

    public SizeEvent(File root, long size) {
        super(root);
        this.size = size;
    }

    public long getSize() {
        return size;
    }
}
