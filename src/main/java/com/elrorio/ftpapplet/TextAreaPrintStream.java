/*
 * Captures PrintStream output and moves it into a Swing text area on the event thread. Each write
 * and print override lets PrintStream encode into an in-memory GrowableByteArrayOutput.
 * scheduleFlush then decodes and empties that buffer, queues the text, and posts this object to
 * SwingUtilities.invokeLater. Each posted run() moves the queued text into a StringBuilder and,
 * when echoing is on, appends it to the area. Subclasses redirect the text by overriding run,
 * resetBuffer and flushTo.
 */
package com.elrorio.ftpapplet;

import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import com.elrorio.c.stream.GrowableByteArrayOutput;

public class TextAreaPrintStream extends PrintStream implements Runnable {

    /**
     * A concurrent queue is used because writers on any thread offer text while run() polls it on
     * the event thread.
     */
    protected Queue<String> pendingText = new ConcurrentLinkedQueue<String>();

    /**
     * When echoing is on, resetBuffer replaces this builder before each drain, so it holds only
     * the latest run's text. When echoing is off, it accumulates everything written since the last
     * close().
     */
    private StringBuilder buffer = new StringBuilder();
    protected JTextArea textArea;
    protected boolean echoToArea;

    private static final String charsetName = "UTF-8".intern();

    public TextAreaPrintStream(JTextArea textArea, boolean echoToArea) {
        super(new GrowableByteArrayOutput(), true);
        this.echoToArea = echoToArea;
        this.textArea = textArea;
    }

    /**
     * Leaves textArea null and echoToArea false, so run() appends nothing until a subclass or a
     * flushTo call supplies an area.
     */
    public TextAreaPrintStream() {
        super(new GrowableByteArrayOutput(), true);
    }

    @Override
    public void write(int b) {
        super.write(b);
        scheduleFlush();
    }

    @Override
    public void write(byte[] buf, int off, int len) {
        super.write(buf, off, len);
        scheduleFlush();
    }

    @Override
    public void println() {
        super.println();
        scheduleFlush();
    }

    @Override
    public void print(boolean b) {
        super.print(b);
        scheduleFlush();
    }

    @Override
    public void print(char c) {
        super.print(c);
        scheduleFlush();
    }

    @Override
    public void print(int i) {
        super.print(i);
        scheduleFlush();
    }

    @Override
    public void print(long l) {
        super.print(l);
        scheduleFlush();
    }

    @Override
    public void print(float f) {
        super.print(f);
        scheduleFlush();
    }

    @Override
    public void print(double d) {
        super.print(d);
        scheduleFlush();
    }

    @Override
    public void print(char[] s) {
        super.print(s);
        scheduleFlush();
    }

    @Override
    public void print(String s) {
        super.print(s);
        scheduleFlush();
    }

    @Override
    public void print(Object obj) {
        super.print(obj);
        scheduleFlush();
    }

    @Override
    public void println(boolean x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(char x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(int x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(long x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(float x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(double x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(char[] x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(String x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void println(Object x) {
        super.println(x);
        scheduleFlush();
    }

    @Override
    public void close() {
        // Clears the builder and the queue before closing, so runs already posted to the event
        // queue find nothing to append.
        buffer.delete(0, buffer.length());
        pendingText.clear();
        super.close();
    }

    /**
     * Stores the given area for later runs, then appends the whole builder. An empty builder
     * appends nothing.
     */
    public void flushTo(JTextArea textArea) {
        this.textArea = textArea;
        String content = buffer.toString();
        if (content.length() != 0) {
            this.textArea.append(content);
        }
    }

    /**
     * Runs on the event thread through invokeLater. For example, three quick prints post three
     * runs: with echoing on, the first run can drain all three strings, and the other two start
     * with an empty builder and append nothing.
     */
    public void run() {
        resetBuffer();
        if (FtpBrowser.debugFlag || echoToArea) {
            flushTo(textArea);
        }
    }

    /**
     * Decoding happens on the writing thread, so only the queue and the posted run are shared
     * between threads.
     */
    protected void scheduleFlush() {
        String flush = takeBufferedText();
        pendingText.offer(flush);
        SwingUtilities.invokeLater(this);
    }

    protected String takeBufferedText() {
        // The cast relies on both constructors passing a GrowableByteArrayOutput to super as out.
        GrowableByteArrayOutput buf = (GrowableByteArrayOutput) out;
        byte[] data = buf.getBuffer();
        int count = buf.getCount();
        try {
            return new String(data, 0, count, charsetName);
        }
        catch (UnsupportedEncodingException e) {
            // The Java platform always supports UTF-8, so this fallback to the platform default
            // charset is not reached in practice.
            return new String(data, 0, count);
        }
        finally {
            // The reset runs after the string is built on both paths, so the next write starts
            // from an empty buffer and no bytes are decoded twice.
            buf.reset();
        }
    }

    protected void resetBuffer() {
        if ( FtpBrowser.debugFlag || echoToArea )
            buffer = new StringBuilder();
        String text;
        while ((text = pendingText.poll()) != null) {
            buffer.append(text);
            if (FtpBrowser.debugFlag) {
                break;
            }
        }
    }
}
