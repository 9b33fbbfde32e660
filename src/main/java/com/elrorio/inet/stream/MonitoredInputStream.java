/*
 * InputStream wrapper that forwards every read, skip, mark and availability call unchanged to the
 * wrapped stream while a StreamHandler watches it. Construction starts a daemon thread that runs
 * handler.start with this stream as its progress listener. Closing closes the wrapped stream first
 * and then stops the handler.
 */
package com.elrorio.inet.stream;

import com.elrorio.inet.stream2.ProgressListener;
import com.elrorio.inet.stream2.StreamHandler;

import java.io.IOException;
import java.io.InputStream;

class MonitoredInputStream extends InputStream implements Runnable, ProgressListener {
    private final InputStream in;
    private final StreamHandler handler;
    private static final String threadNameFormat = "".intern();

    private MonitoredInputStream(InputStream in, StreamHandler handler) {
        this.in = in;
        this.handler = handler;

        // Both final fields are assigned before start, and Thread.start makes those writes visible
        // to the new thread.
        Thread thread = new Thread(this, String.format(threadNameFormat, handler.getId()));
        // Daemon, so a handler that never returns does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
    }

    MonitoredInputStream(InputStream in, StreamHandler handler, AccessTag tag) {
        this(in, handler);
    }

    public void run() {
        try {
            handler.start(this);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public int read() throws IOException {
        return in.read();
    }

    @Override
    public int read(byte[] b) throws IOException {
        return in.read(b);
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return in.read(b, off, len);
    }

    @Override
    public long skip(long n) throws IOException {
        return in.skip(n);
    }

    @Override
    public int available() throws IOException {
        return in.available();
    }

    @Override
    public void close() throws IOException {
        in.close();
        handler.stop();
    }

    @Override
    public void mark(int readlimit) {
        in.mark(readlimit);
    }

    @Override
    public void reset() throws IOException {
        in.reset();
    }

    @Override
    public boolean markSupported() {
        return in.markSupported();
    }

    public void onProgress(StreamHandler streamHandler, long bytesTransmitted) {
    }

}
