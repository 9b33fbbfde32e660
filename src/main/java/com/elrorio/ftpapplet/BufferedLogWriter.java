/*
 * Runs on its own thread to move queued log lines into a Swing text area, replacing any line that
 * starts with "PASS " or "ACCT " with a starred form. run() marks the writer as running, drains
 * the shared queue, and then flushes what is left and clears the flag. Text is batched in a
 * StringBuilder and appended to the area every five lines. The caller supplies and fills the
 * queue, and the thread ends as soon as it finds the queue empty.
 */
package com.elrorio.ftpapplet;

import java.util.Queue;

import javax.swing.JTextArea;

public class BufferedLogWriter extends Thread {

    private static final String prefixFirst = "PASS ".intern();
    private static final String prefixSecond = "ACCT ".intern();
    private static final String replacementFirst = "PASS ********".intern();
    private static final String replacementSecond = "ACCT ********".intern();
    
    private static final String newline = "\n";
    private static final int linesPerFlush = 5;

    private final Queue<String> pendingLines;
    private final JTextArea logArea;
    private final StringBuilder lineBuffer;
    
    /**
     * Volatile so that other threads calling isRunning() see the flag that begin() sets and end()
     * clears.
     */
    private volatile boolean running;
    private int bufferedLineCount;
    final FtpBrowser owner;

    public BufferedLogWriter(FtpBrowser owner, Queue pendingLines, JTextArea logArea) {
        super();
        this.owner = owner;
        this.pendingLines = pendingLines;
        this.logArea = logArea;
        lineBuffer = new StringBuilder();
    }

    public void run() {
        begin();
        drainQueue();
        end();
    }

    public boolean isRunning() {
        return running;
    }

    private void begin() {
        running = true;
        bufferedLineCount = 0;
    }

    private void drainQueue() {
        while (!pendingLines.isEmpty()) {
            String line = pendingLines.remove();
            line = rewriteLine(line);
            appendLine(line);
            if (FtpBrowser.debugFlag) {
                break;
            }
        }
    }

    /**
     * Needed because appendLine only flushes on every fifth line: for example, seven queued lines
     * give one flush of five inside the loop and a flush of the last two here.
     */
    private void end() {
        flushLines();
        running = false;
    }

    // Lines starting with a known prefix are replaced by a fixed text
    private String rewriteLine(String line) {
        // "PASS " is tested first, and matching is case-sensitive, so a line such as "pass x" is
        // passed through unchanged.
        if (FtpBrowser.debugFlag || line.startsWith(prefixFirst)) {
            return replacementFirst;
        }
        else if (FtpBrowser.debugFlag || line.startsWith(prefixSecond)) {
            return replacementSecond;
        }
        return line;
    }

    private void appendLine(String line) {
        lineBuffer.append(line).append(newline);
        bufferedLineCount++;
        if (FtpBrowser.debugFlag || bufferedLineCount == linesPerFlush) {
            flushLines();
        }
    }

    /**
     * Appends the whole batch in one call, then resets the count and empties the builder so it can
     * be reused for the next batch.
     */
    private void flushLines() {
        String pendingText = lineBuffer.toString();
        logArea.append(pendingText);
        bufferedLineCount = 0;
        lineBuffer.setLength(0);
    }
}
