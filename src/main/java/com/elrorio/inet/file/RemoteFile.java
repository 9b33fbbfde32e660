package com.elrorio.inet.file;

import java.io.IOException;

public interface RemoteFile {
    String getPath();

    RemoteFile getLinkTarget() throws IOException;

    void renameTo(RemoteFile target) throws IOException;
}
