package com.elrorio.ftpapplet;

/** One remote file or folder of a download: its name, its remote folder and the local path it goes to. */
public class TransferSettings {
    private final String host;
    private final String path;
    private final boolean readOnly;
    private final boolean upload;
    private String label;
    private long size;

    /**
     * @param name the remote name
     * @param path the local path
     * @param folder whether it is a folder
     * @param link whether it is a link (which is followed instead of downloaded)
     */
    public TransferSettings(String name, String path, boolean folder, boolean link) {
        this.host = name;
        this.path = path;
        this.readOnly = folder;
        this.upload = link;
    }

    /** The remote name. */
    public String getHost() {
        return host;
    }

    /** The local path. */
    public String getPath() {
        return path;
    }

    /** Whether it is a folder. */
    public boolean isReadOnly() {
        return readOnly;
    }

    /** Whether it is a link. */
    public boolean isUpload() {
        return upload;
    }

    /** The remote folder. */
    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
