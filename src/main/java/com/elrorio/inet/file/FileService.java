package com.elrorio.inet.file;

/**
 * A remote file system that hands out its files by path.
 */
public interface FileService {
    RemoteFile getFile(String path);

    void close();
}
