package com.elrorio.inet.sftp.packets;

import java.io.UnsupportedEncodingException;

public class SftpName {

    private final byte[] fileName;
    private final String longName;
    private final SftpFileAttributes attrs;

    public SftpName(byte[] fileName, String longName, SftpFileAttributes attrs) {
        this.fileName = fileName;
        this.longName = longName;
        this.attrs = attrs;
    }

    public String getFileName(String charset) {
        try {
            return new String(fileName, charset);
        } catch (UnsupportedEncodingException e) {
            return new String(fileName);
        }
    }

    // the ls -l like line of versions 1 to 3, null in version 4
    public String getLongName() {
        return longName;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }
}
