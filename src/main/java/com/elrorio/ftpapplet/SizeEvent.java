package com.elrorio.ftpapplet;

import java.io.File;
import java.util.EventObject;

/** A local file or folder whose total size {@link FileScanner} counted. */
public class SizeEvent extends EventObject {
    public SizeEvent(File root, long size) {
        super(root);
    }
}
