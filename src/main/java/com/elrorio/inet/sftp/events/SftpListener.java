package com.elrorio.inet.sftp.events;

import java.util.EventListener;

// Paths are remote unless named local.
public interface SftpListener extends EventListener {

    void connected(String hostname);

    void disconnected(String hostname);

    void dirChanged(String dir);

    void dirCreated(String name, String path);

    void dirDeleted(String name, String path);

    void fileDeleted(String name, String path);

    void fileRenamed(String oldPath, String newPath, String dir);

    void downloaded(String name, String path, String localPath, long size, long millis);

    void uploaded(String name, String path, String localPath, long size, long millis);

    // total is -1 when unknown
    void progress(String name, String path, String localPath, boolean upload, long bytes, long total);
}
