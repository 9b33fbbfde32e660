package com.elrorio.inet.file;

// SFTP pflags SSH_FXF_CREAT (8) and SSH_FXF_TRUNC (0x10).
public final class OpenOptions {

    public static final OpenOptions EXISTING = new OpenOptions(0);
    public static final OpenOptions CREATE = new OpenOptions(8);
    public static final OpenOptions CREATE_TRUNCATE = new OpenOptions(8 | 0x10);

    private final int flags;

    private OpenOptions(int flags) {
        this.flags = flags;
    }

    public int getFlags() {
        return flags;
    }
}
