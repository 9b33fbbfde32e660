package com.elrorio.inet.sftp;

/**
 * The server answered with another SFTP version than the client asked for.
 */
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
