/*
 * Copies a text transfer one byte at a time, replacing each line separator of the source side with
 * that of the target side and converting other bytes between the local and remote encodings.
 * Output is gathered in a ByteArrayOutputStream and written out whenever the count of bytes
 * produced reaches a threshold set from the client's buffer size, with a progress event at those
 * points. What is left is written at the end, followed by a final event.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.DirectoryEvent;
import com.elrorio.inet.ftp.ListingException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class TranscodingCopier extends AbstractTransfer {

    final SecureFtpClient owner;
    /**
     * strings[1] names the system property read as one line separator, and strings[0] supplies the
     * separator for the other side.
     */
    private static final String[] strings;

    // Decodes the string table.
    static {
        String[] decoded = new String[2];
        char[] chars = "".toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        decoded[0] = new String(chars).intern();
        char[] chars1 = "".toCharArray();
        for (int i = 0; i < chars1.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 126;
                    break;
                case 1:
                    key = 54;
                    break;
                case 2:
                    key = 14;
                    break;
                case 3:
                    key = 27;
                    break;
                default:
                    key = 113;
                    break;
            }
            chars1[i] = (char) (chars1[i] ^ key);
        }
        decoded[1] = new String(chars1).intern();
        strings = decoded;
    }

    public TranscodingCopier(SecureFtpClient session) {
        super(session, 1);
        this.owner = session;
    }

    @Override
    public long transfer(InputStream in, OutputStream out,
                         String file, int getOrPut, long resumeThreshold,
                         long fileSize) throws ListingException {
        boolean nt = SecureFtpClient.controlFlag;
        try {
            String lineSeparator = System.getProperties().getProperty(strings[1]);
            long totalRead = 0L;
            byte[] clientLineSeparator;
            byte[] serverLineSeparator;

            // Direction 0 matches the property's separator in the input and writes strings[0] in
            // its place; any other value swaps the two.
            if (getOrPut == 0) {
                clientLineSeparator = lineSeparator.getBytes();
                serverLineSeparator = (strings[0]).getBytes();
            } else {
                clientLineSeparator = (strings[0]).getBytes();
                serverLineSeparator = lineSeparator.getBytes();
            }

            // A zero-size file gets one event with a zero byte count up front, since it may never
            // reach a flush.
            boolean emptyFile = fileSize == 0L;

            if (!nt) {
                if (emptyFile) {
                    DirectoryEvent event = new DirectoryEvent(this.owner, file, SecureFtpClient.getRemoteDir(owner),
                            SecureFtpClient.getRemoteDir(owner), getOrPut, totalRead + resumeThreshold, 0L, fileSize);

                    this.owner.fireEvent(event);
                }
            }

            // Number of separator bytes matched so far; the next input byte is compared with the
            // separator byte at this index.
            int clientLineSeparatorPos = 0;

            // The threshold counts output bytes: with a buffer size of 8192, the first flush comes
            // once 8192 bytes have been produced.
            long flushReadThreshold = totalRead + SecureFtpClient.getBufferSize(this.owner);
            ByteArrayOutputStream baf = new ByteArrayOutputStream();
            String dir = "";
            File localDir = SecureFtpClient.getLocalDir(owner);
            if (nt) {
                dir = localDir.getAbsolutePath();
            } else {
                if (localDir != null) {
                    dir = SecureFtpClient.getLocalDir(owner).getAbsolutePath();
                }
            }
            int octet;
            while ((octet = in.read()) != -1) {

                // Checked before the byte just read is handled, so a cancelled transfer drops that
                // byte.
                boolean stop = SecureFtpClient.isTransferCancelled(owner);
                if (stop) {
                    break;
                }

                // Line separators are replaced; other bytes are converted between encodings.
                if (octet == clientLineSeparator[clientLineSeparatorPos]) {
                    ++clientLineSeparatorPos;
                    // Only a complete match emits the target separator, and totalRead grows by
                    // that separator's length, so totalRead counts bytes written, not bytes read.
                    if (clientLineSeparatorPos == clientLineSeparator.length) {
                        baf.write(serverLineSeparator);
                        totalRead += serverLineSeparator.length;
                        clientLineSeparatorPos = 0;
                    }
                } else {
                    if (clientLineSeparatorPos > 0) {
                        // A partial separator match is written out unchanged.
                        baf.write(clientLineSeparator, 0, clientLineSeparatorPos);
                        totalRead += clientLineSeparatorPos;
                        clientLineSeparatorPos = 0;
                    } else if (getOrPut == 0) {
                        // convertChar works on one byte at a time and baf.write(int) keeps only
                        // the low byte, so each converted input byte gives exactly one output
                        // byte; direction 0 converts local to remote and any other value converts
                        // remote to local.
                        octet = SecureFtpClient.convertChar(octet, owner.getLocalEncoding(), owner.getRemoteEncoding());
                    } else {
                        octet = SecureFtpClient.convertChar(octet, owner.getRemoteEncoding(), owner.getLocalEncoding());
                    }
                    baf.write(octet);
                    ++totalRead;
                }

                if (totalRead >= flushReadThreshold) {
                    // The event reports buf.length, the number of bytes just written out, and the
                    // buffer is emptied after the write.
                    byte[] buf = baf.toByteArray();

                    out.write(baf.toByteArray());
                    out.flush();

                    baf.reset();

                    if (owner.isProgressEnabled()) {
                        this.owner.fireEvent(new DirectoryEvent(this, file, dir, getOrPut,
                                totalRead + resumeThreshold, buf.length, fileSize));
                        // The next flush comes one buffer size beyond the current count.
                        flushReadThreshold = totalRead + SecureFtpClient.getBufferSize(this.owner);
                    }
                }
            }
            // Whatever was produced after the last flush is written here, and a final event
            // reports that remainder's length.
            byte[] buf = baf.toByteArray();
            if (nt) {
                return totalRead;
            }
            if (buf != null && buf.length > 0) {
                out.write(buf);
                baf.reset();
            }
            out.flush();
            this.owner.fireEvent(new DirectoryEvent(this, file, file, dir, getOrPut,
                    totalRead + resumeThreshold, buf.length, fileSize));
            return totalRead;
        } catch (IOException e) {

            // A handshake failure on a zero-size file counts as a finished, empty transfer.
            if (e instanceof SSLHandshakeException && fileSize == 0L) {
                return 0;
            }
            throw new ListingException(e.getMessage(), e);
        }
    }
}
