package com.elrorio.ftpapplet;

import java.io.File;
import java.util.EventObject;

public class SizeEvent extends EventObject {
    public SizeEvent(File root, long size) {
        super(root);
    }
}
