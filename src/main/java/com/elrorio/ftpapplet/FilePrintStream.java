/*
 * Writes print output to a temporary log file and can later copy the file's contents into a text
 * area. Printing queues text through the inherited scheduleFlush, and each scheduled run() writes
 * every queued string to the file as UTF-8 and then flushes it. flushTo reads the file back from
 * the beginning. reopenFile starts a new, truncated stream on the same path with an empty queue.
 */
package com.elrorio.ftpapplet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.JTextArea;

public class FilePrintStream extends TextAreaPrintStream {

    private FileOutputStream fileStream = null;
    private File tempFile = null;
    /**
     * 64 * 1024 = 65536 bytes per read. For example, a 150000-byte log is typically appended in
     * pieces of 65536, 65536 and 18928 bytes.
     */
    private static int readBufferSize = 64*1024;
    private static String fileCharset = "UTF-8";
    private final static String[] tempFileParts = {
            "ftpbrowser",
            ".log"};

    public FilePrintStream() {
        try {
            // Replaces the queue created by the superclass initializer. The implicit no-argument
            // super constructor leaves textArea null, so text reaches a text area only through
            // flushTo.
            pendingText = new ConcurrentLinkedQueue<String>();
            // createTempFile chooses a unique name in the system temp directory that starts with
            // ftpbrowser and ends in .log. A failure here is only printed, which leaves fileStream
            // null.
            tempFile = File.createTempFile(tempFileParts[0], tempFileParts[1]);
            TempFileRegistry.register(tempFile);
            fileStream = new FileOutputStream(tempFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void reopenFile() {
        try {
            pendingText = new ConcurrentLinkedQueue<String>();
            // A FileOutputStream opened without append truncates the file, so earlier log text is
            // discarded. This call relies on the constructor having set tempFile.
            tempFile = new File(tempFile.getAbsolutePath());
            fileStream = new FileOutputStream(tempFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public File getFile() {
        return tempFile;
    }
    
    // Reads the temporary file in chunks of "readBufferSize" bytes
    // and appends them to the text area
    @Override
    public void flushTo(JTextArea textArea) {
        int i = -1;
        byte[] text = new byte[readBufferSize];
        String result;
        try {
            FileInputStream fis = new FileInputStream(tempFile);
            while ((i = fis.read(text, 0, text.length)) != -1) {
                // copyOf trims the chunk to the i bytes actually read, so leftover bytes from an
                // earlier, longer read are not decoded.
                result = new String(Arrays.copyOf(text, i), fileCharset);
                textArea.append(result);
                if (FtpBrowser.debugFlag) {
                    return;
                }
            }
            fis.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overrides the superclass run(), so queued text goes only to the file and is never echoed
     * into a text area here.
     */
    @Override
    public void run() {
        resetBuffer();
    }
    
    // Writes the pending text to the file; stops once the file channel is closed
    @Override
    protected void resetBuffer() {
        try {
            boolean noOutputChannel = false;
            String text;
            while ((text = pendingText.poll()) != null) {
                byte[] bytes = text.getBytes(fileCharset);
                // Once the stream is closed, for example after close(), the loop stops. The string
                // just polled and any strings still queued are not written.
                if (fileStream.getChannel().isOpen()) {
                    fileStream.write(bytes, 0, bytes.length);
                } else {
                    noOutputChannel = true;
                    break;
                }
            }
            if (FtpBrowser.debugFlag || !noOutputChannel) {
                fileStream.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void close() {
        try {
            if (FtpBrowser.debugFlag || fileStream != null) {
                fileStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    private static char[] toXorChars(String s) {
        char[] chars = s.toCharArray();
        if ( chars.length < 2 )
            chars[0] ^= (char)41;
        return chars;
    }
    
    private static String decodeChars(char[] chars) {
        for ( int i = chars.length; i-- > 0; )
            chars[i] ^= (char)((i % 5 == 1) ? 125 : (i % 5 == 3) ? 81 : (i % 5 == 0) ? 74 : (i % 5 == 2) ? 40 : 41);
        return new String(chars).intern();
    }
}
