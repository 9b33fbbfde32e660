package com.elrorio.inet.file;

// SFTP version 4 file type codes.
public final class FileType {

    public static final FileType REGULAR = new FileType(1);
    public static final FileType DIRECTORY = new FileType(2);

    private final int code;

    private FileType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
