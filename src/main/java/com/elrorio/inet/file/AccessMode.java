package com.elrorio.inet.file;

// SFTP pflags SSH_FXF_READ (1) and SSH_FXF_WRITE (2).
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
