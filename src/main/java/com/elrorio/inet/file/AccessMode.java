package com.elrorio.inet.file;

/**
 * How a remote file is opened: its SFTP open flags READ (1) or WRITE (2).
 */
public final class AccessMode {

    public static final AccessMode READ = new AccessMode(1);
    public static final AccessMode WRITE = new AccessMode(2);

    private final int flags;

    private AccessMode(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
