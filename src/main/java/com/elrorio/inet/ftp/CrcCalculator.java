package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * Computes the CRC32 checksum for a file.
 *
 */

public final class CrcCalculator {
    /**
     * Size of the buffer used to read bytes off of the input stream.
     */
    private static final int BUFFER_SIZE = 4096;

    /**
     * Computes the CRC32 checksum for the supplied <code>InputStream</code>.
     * The bytes read off of this stream are used in the checksum calculation.
     *
     * @param filesize number of bytes to read off of the InputStream when computing
     *                 the checksum.
     * @return value of the checksum calculation.
     */
    public long computeChecksum(InputStream in, long filesize) throws IOException {
        CheckedInputStream cis = new CheckedInputStream(in, new CRC32());
        byte[] buf = new byte[BUFFER_SIZE];
        long bytesToRead;
        if (buf.length > filesize) {
            bytesToRead = filesize;
        } else {
            bytesToRead = buf.length;
        }
        int bytesRead;
        while ((bytesRead = cis.read(buf, 0, (int) bytesToRead)) != -1) {
            if (filesize <= 0) {
                break;
            }
            filesize -= (long) bytesRead;
            if (buf.length > filesize) {
                bytesToRead = filesize;
            } else {
                bytesToRead = buf.length;
            }
        }
        return cis.getChecksum().getValue();
    }
}
