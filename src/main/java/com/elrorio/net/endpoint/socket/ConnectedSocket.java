/*
 * Adapts a connected Socket to the Connection and SocketTarget contracts. The constructor captures
 * the socket's streams, its local and remote endpoints and a connect timestamp. After that, byte
 * reads, writes and flush go straight to the socket streams, and any failure is rewrapped as an
 * endpoint exception. A per-connection attribute map holds arbitrary caller values. setSocket must
 * run before any I/O because it fills the stream fields, and the constructor calls it first.
 */
package com.elrorio.net.endpoint.socket;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;
import com.elrorio.net.endpoint.Connection;
import com.elrorio.net.endpoint.EndpointException;
import com.elrorio.net.endpoint.EndpointInterruptedException;
import com.elrorio.net.endpoint.EndpointWriteException;
import com.elrorio.net.endpoint.HostPort;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Represents an end-point connected through a {@link Socket}.
 */
public class ConnectedSocket implements Connection, SocketTarget {

    private static final String[] TO_STRING_PARTS = {
        decode("", 45, 34, 14, 89, 25),
        decode("", 45, 34, 14, 89, 25),
        decode("", 45, 34, 14, 89, 25),
        decode("", 45, 34, 14, 89, 25),
        decode("", 45, 34, 14, 89, 25),
        decode("", 45, 34, 14, 89, 25),
        decode("", 45, 34, 14, 89, 25)
    };

    private Socket socket;
    private OutputStream output;
    private InputStream input;
    private final HostPort localEndpoint;
    private final HostPort remoteEndpoint;
    private final long connectedAt;
    /**
     * Plain HashMap with no synchronization; keys compare by equals, and a null key is accepted.
     */
    private final Map<Object, Object> attributes;

    public ConnectedSocket(Socket socket) throws IOException {
        // Runs first so the stream fields are set; an unconnected socket makes getOutputStream
        // throw IOException here.
        setSocket(socket);
        localEndpoint = new HostPort(socket.getLocalAddress(), socket.getLocalPort());
        // The socket must already be connected, since getRemoteSocketAddress returns null
        // otherwise, and the cast assumes an IP socket address.
        remoteEndpoint = new HostPort((InetSocketAddress) socket.getRemoteSocketAddress());
        connectedAt = System.currentTimeMillis();
        attributes = new HashMap<Object, Object>();
    }

    @Override
    public long getConnectedAt() {
        return connectedAt;
    }

    @Override
    public HostPort getLocalEndpoint() {
        return localEndpoint;
    }

    @Override
    public HostPort getRemoteEndpoint() {
        return remoteEndpoint;
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public <T> T getAttribute(Object name) {
        // The cast is unchecked, so a wrong T surfaces as a ClassCastException where the caller
        // assigns the result.
        return (T) attributes.get(name);
    }

    @Override
    public <T> void setAttribute(Object name, T value) {
        attributes.put(name, value);
    }

    @Override
    @SuppressWarnings({"unchecked"})
    public <T> T removeAttribute(Object name) {
        return (T) attributes.remove(name);
    }

    @Override
    public Iterator getAttributeKeys() {
        return attributes.keySet().iterator();
    }

    @Override
    public boolean isClosed() {
        return socket.isClosed();
    }

    @Override
    public void close() {
        // Closing the socket also closes both streams obtained from it.
        IoUtils.closeQuietly(socket);
    }

    @Override
    public int readByte() throws EndpointException {

        try {
            // Returns 0 to 255, or -1 at end of stream.
            return input.read();
        } catch (InterruptedIOException e) {
            // Listed before the general catch so that read timeouts keep a distinct exception
            // type, since SocketTimeoutException is a subclass of InterruptedIOException.
            throw new EndpointInterruptedException(e);
        } catch (Exception e) {
            throw new EndpointException(e);
        }
    }

    @Override
    public int readBytes(byte[] buffer, int offset, int length) throws EndpointException {
        try {
            return input.read(buffer, offset, length);
        } catch (InterruptedIOException e) {
            throw new EndpointInterruptedException(e);
        } catch (Exception e) {
            throw new EndpointException(e);
        }
    }

    @Override
    public void writeByte(byte b) throws EndpointException {
        try {
            output.write(b);
        } catch (Exception e) {
            // Writes map every exception, timeouts included, to EndpointWriteException with no
            // interrupt distinction.
            throw new EndpointWriteException(e);
        }
    }

    @Override
    public void writeBytes(byte[] bytes, int offset, int length) throws EndpointException {
        try {
            output.write(bytes, offset, length);
        } catch (Exception e) {
            throw new EndpointWriteException(e);
        }
    }

    @Override
    public void flush() throws EndpointException {
        try {
            output.flush();
        } catch (Exception e) {
            throw new EndpointWriteException(e);
        }
    }

    @Override
    public Socket getSocket() {
        return socket;
    }

    @Override
    public void setSocket(Socket socket) throws IOException {
        Checks.requireNonNull(socket);
        this.socket = socket;
        // Only the streams are refreshed; the endpoints and connectedAt keep the values taken from
        // the socket passed to the constructor.
        openStreams();
    }

    @Override
    public String toString() {
        // Labels are taken from TO_STRING_PARTS in the order 0, 5, 4, 3, 6, 2, 1, each one placed
        // before a field.
        return
            TO_STRING_PARTS[0] + socket +
                TO_STRING_PARTS[5] + output +
                TO_STRING_PARTS[4] + input +
                TO_STRING_PARTS[3] + localEndpoint +
                TO_STRING_PARTS[6] + remoteEndpoint +
                TO_STRING_PARTS[2] + connectedAt +
                TO_STRING_PARTS[1] + attributes +
                '}';
    }

    /*
     * Private.
     */

    private void openStreams() throws IOException {
        output = socket.getOutputStream();
        input = socket.getInputStream();
    }

    // Restores a string constant stored in masked form.
    private static String decode(String encoded, int... key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            chars[i] ^= key[i % key.length];
        }
        return new String(chars).intern();
    }
}
