/*
 * OutputStream wrapper that forwards each write and flush unchanged, while a StreamHandler runs on
 * a daemon thread with this stream as its progress listener. Unlike the input side, it keeps the
 * thread so that close can wait for it.
 */
package com.elrorio.inet.stream;

import com.elrorio.inet.stream2.ProgressListener;
import com.elrorio.inet.stream2.StreamHandler;

import java.io.IOException;
import java.io.OutputStream;

class MonitoredOutputStream extends OutputStream implements Runnable, ProgressListener {
    private final OutputStream out;
    private final StreamHandler handler;
    /**
     * Kept so close can join it; the handler's start call runs on this thread.
     */
    private final Thread thread;
    private static final String threadNameFormat = "".intern();

    private MonitoredOutputStream(OutputStream out, StreamHandler handler) {
        this.out = out;
        this.handler = handler;

        thread = new Thread(this, String.format(threadNameFormat, this.handler.getId()));
        thread.setDaemon(true);
        thread.start();
    }

    MonitoredOutputStream(OutputStream out, StreamHandler handler, AccessTag tag) {
        this(out, handler);
    }

    public void run() {
        try {
            handler.start(this);
        } catch (Throwable ignore) {
        }
    }

    @Override
    public void write(int b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b) throws IOException {
        out.write(b);
    }

    @Override
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    @Override
    public void flush() throws IOException {
        out.flush();
    }

    @Override
    public void close() throws IOException {
        out.close();
        // the sender sends what is left in the pipe before it is stopped
        try {
            thread.join();
        } catch (InterruptedException e) {
            // The interrupt flag is restored, and the handler is then stopped anyway, possibly
            // before the sender has finished.
            Thread.currentThread().interrupt();
        }
        handler.stop();
    }

    public void onProgress(StreamHandler streamHandler, long bytesTransmitted) {
    }
    
}
