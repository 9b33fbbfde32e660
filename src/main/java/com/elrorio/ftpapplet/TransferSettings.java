package com.elrorio.ftpapplet;

/** A download entry: getHost() its name, getLabel() its remote folder, isReadOnly() folder, isUpload() link. */
public class TransferSettings {
    private final String host;
    private final String path;
    private final boolean readOnly;
    private final boolean upload;
    private String label;
    private long size;

    public TransferSettings(String name, String path, boolean folder, boolean link) {
        this.host = name;
        this.path = path;
        this.readOnly = folder;
        this.upload = link;
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isUpload() {
        return upload;
    }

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
