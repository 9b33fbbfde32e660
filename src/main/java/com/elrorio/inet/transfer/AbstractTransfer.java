/*
 * Common base for copiers that move data between a remote stream and a local stream for one
 * session. Each copier carries a mode number that is fixed at construction and reported by
 * getMode.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;

import java.io.InputStream;
import java.io.OutputStream;

abstract class AbstractTransfer {

    private final int mode;

    final SecureFtpClient session;

    protected AbstractTransfer(SecureFtpClient session, int mode) {
        this.session = session;
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public abstract long transfer(InputStream remoteStream, OutputStream localStream, String filePath, int progressSize, long resumePosition, long fileSize) throws ListingException;


}
