package com.elrorio.ftpapplet;

import java.util.EventListener;

public interface TransferListener extends EventListener {
    void sizeCalculated(SizeEvent event);
}
