package com.elrorio.inet.file;

public interface FileService {
    RemoteFile getFile(String path);

    void close();
}
