/*
 * Copies a transfer stream unchanged in buffer-sized chunks from the input to the output, firing a
 * progress event to the owning SecureFtpClient after each chunk. The buffer size, the local and
 * remote directories and the cancel state all come from that client, so the copier keeps no
 * transfer state of its own between calls.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.DirectoryEvent;
import com.elrorio.inet.ftp.ListingException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class DirectCopier extends AbstractTransfer {

    final SecureFtpClient owner;

    public DirectCopier(SecureFtpClient session) {
        super(session, 2);
        this.owner = session;
    }

    @Override
    public long transfer(InputStream in, OutputStream out, String remoteFile, int getOrPut, long resumePosition, long fileSize) throws ListingException {
        boolean nt = SecureFtpClient.controlFlag;
        // Each read fills at most this many bytes, so each progress event covers at most one
        // buffer.
        byte[] data = new byte[SecureFtpClient.getBufferSize(owner)];
        long totalRead = 0;
        // Stays empty when the client has no local directory, so events then carry an empty local
        // path.
        String localDir = "";

        try {
            File localRootDir = SecureFtpClient.getLocalDir(owner);
            if (nt) {
                localDir = localRootDir.getAbsolutePath();
            } else {
                if (localRootDir != null) {
                    localDir = SecureFtpClient.getLocalDir(owner).getAbsolutePath();
                }
            }
            // A zero-size file gets one event with a zero byte count before any reading, so
            // listeners hear of it even when the stream yields nothing.
            final boolean emptyFile = fileSize == 0L;
            int read = -1;
            if (!nt) {
                if (emptyFile) {
                    DirectoryEvent event = new DirectoryEvent(this.owner, remoteFile, SecureFtpClient.getRemoteDir(owner),
                            localDir, getOrPut, totalRead + resumePosition, 0L, fileSize);

                    owner.fireEvent(event);
                }
                read = in.read(data);
            }

            while (!nt && read != -1) {
                // Checked after a read but before the write, so the bytes of the last read are
                // dropped when the client is cancelled.
                boolean stop = owner.isCancelled();

                if (!nt) {
                    if (stop) {
                        break;
                    }
                    out.write(data, 0, read);
                    out.flush();
                    totalRead += read;
                }

                // The position is absolute: with resumePosition 1000 and 4096 bytes copied so far,
                // the event reports 5096 of fileSize.
                DirectoryEvent event = new DirectoryEvent(this.owner, remoteFile, SecureFtpClient.getRemoteDir(owner),
                        localDir, getOrPut, totalRead + resumePosition, read, fileSize);

                if (!nt) {
                    owner.fireEvent(event);
                    read = in.read(data);
                }

                if (nt) {
                    break;
                }
            }
            // The count excludes resumePosition, unlike the positions carried by events.
            return totalRead;
        } catch (IOException e) {
            // A handshake failure on a zero-size file is treated as a finished, empty transfer
            // instead of an error.
            if (e instanceof SSLHandshakeException && fileSize == 0L) {
                return 0L;
            }
            throw new ListingException(e.getMessage(), e);
        }
    }

}
