package com.elrorio.ftpapplet;

import java.io.File;

/** One local file or folder of an upload and the remote folder it goes to. */
public class DownloadInfo {
    private File file;
    private String remotePath;

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public String getRemotePath() {
        return remotePath;
    }

    public void setPath(String path) {
        remotePath = path;
    }

    /** Deletes a local file of this upload (an uploaded file the site moves rather than copies). */
    public void delete(File uploaded) {
        uploaded.delete();
    }
}
