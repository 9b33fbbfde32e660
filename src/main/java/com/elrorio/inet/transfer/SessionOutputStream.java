/*
 * Upload stream that optionally logs the session in, opens an upload stream for a path and
 * forwards each write and flush straight to it. On close it closes the inner stream, reads the
 * server's reply and, when completeOnClose is set, closes the session too.
 */
package com.elrorio.inet.transfer;

public class SessionOutputStream extends java.io.OutputStream {

    /**
     * the session in charge of sending this stream's data.
     */
    private SecureFtpClient            session         = null;

    /**
     * whether to disconnect the session when the stream is closed.
     */
    private boolean                    completeOnClose = false;

    /**
     * the output stream to send data through.
     */
    private java.io.OutputStream    out             = null;

    public SessionOutputStream(SecureFtpClient session, boolean connect, boolean completeOnClose, String path, long r, boolean issueAPPE) throws com.elrorio.inet.ftp.ListingException, java.io.IOException {
        this.session = session;
        this.completeOnClose = completeOnClose;
        if(connect) {
            this.session.login();
        }
        // r and issueAPPE are handed unchanged to openUploadStream, which decides how they affect
        // the upload.
        out = session.openUploadStream(path, r, issueAPPE);
    }

    public void close() throws java.io.IOException {
        com.elrorio.util.IoUtils.closeQuietly(out);
        // The reply is read only after the data stream is closed. A ListingException from it is
        // dropped, so close succeeds even when the server reports a failed upload.
        try {
            session.readReply();
        }
        catch(com.elrorio.inet.ftp.ListingException ee) {
        }
        if(completeOnClose) {
            session.close();
        }
    }

    public void flush() throws java.io.IOException {
        out.flush();
    }

    public void write(byte[] b) throws java.io.IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws java.io.IOException {
        out.write(b, off, len);
    }

    public void write(int b) throws java.io.IOException {
        out.write(b);
    }
}
