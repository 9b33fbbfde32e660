package com.elrorio.inet.s3;

public class ProgressEvent extends TransferEvent {
    private final String name;
    private final String localPath;
    private final String remotePath;
    private final long bytes;
    private final long total;

    public ProgressEvent(final Object source, final String name, final String localPath, final String remotePath,
                         final long bytes, final long total) {
        super(source);
        this.name = name;
        this.localPath = localPath;
        this.remotePath = remotePath;
        this.bytes = bytes;
        this.total = total;
    }

    public String getName() {
        return this.name;
    }

    public String getLocalPath() {
        return this.localPath;
    }

    public String getRemotePath() {
        return this.remotePath;
    }

    public long getBytes() {
        return this.bytes;
    }

    public long getTotal() {
        return this.total;
    }
}
