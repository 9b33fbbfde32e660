/*
 * Reads a file as an InputStream starting at a given byte offset. It opens a read-only
 * RandomAccessFile so the start and skips can be done by seek, without reading the skipped bytes.
 */
package com.elrorio.c.stream;

import com.elrorio.util.Checks;
import com.elrorio.util.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class FileInput extends InputStream {

    protected final RandomAccessFile file;

    public FileInput(String fileName, long offset) throws IOException {
        this(new File(fileName), offset);
    }

    public FileInput(File file, long offset) throws IOException {
        Checks.requireNonNull(file);
        this.file = new RandomAccessFile(file, "r");
        try {
            this.file.seek(offset);
        } catch (IOException e) {
            close();
            throw e;
        }
    }

    @Override
    public int available() throws IOException {
        return (int) (file.length() - file.getFilePointer());
    }

    @Override
    public void close() {
        IoUtils.closeQuietly(file);
    }

    @Override
    public long skip(long toSkip) throws IOException {
        // Clamps the request to between 0 and the bytes left: skip(-5) skips 0, and skip(100) with
        // 40 left skips 40.
        long skipped = Math.min(Math.max(0L, toSkip), file.length() - file.getFilePointer());
        file.seek(file.getFilePointer() + skipped);
        return skipped;
    }

    @Override
    public int read() throws IOException {
        return file.read();
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        return file.read(b, off, len);
    }
}
