package com.elrorio.inet.sftp;

public class BadVersionException extends SftpException {

    private final int serverVersion;

    public BadVersionException(int clientVersion, int serverVersion) {
        super("SFTP version " + clientVersion + " asked, server offers " + serverVersion);
        this.serverVersion = serverVersion;
    }

    public int getServerVersion() {
        return serverVersion;
    }
}
