/*
 * Wraps the output side of a data socket for a session. Writes and flushes go straight to the
 * socket. close shuts the stream and the socket and then reads the session's reply.
 */
package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class SocketOutputStream extends java.io.OutputStream {

    private final SecureFtpClient    session;
    private final OutputStream    out;
    private final Socket          socket;

    public SocketOutputStream(SecureFtpClient session, Socket sock) throws IOException {
        this.session = session;
        socket       = sock;
        out = socket.getOutputStream();
    }

    public void close() throws IOException {
        IoUtils.closeQuietly(out);
        IoUtils.closeQuietly(socket);
        // The reply is read only after both closes. A ListingException from it is dropped, so
        // close never reports a server-side failure.
        try {
            session.readReply();
        }
        catch(ListingException ee) {
        }
    }

    public void flush() throws IOException {
        out.flush();
    }

    public void write(int b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }
}
