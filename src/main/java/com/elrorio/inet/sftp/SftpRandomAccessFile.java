package com.elrorio.inet.sftp;

import com.elrorio.inet.file.AccessMode;
import com.elrorio.inet.file.OpenOptions;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SftpRandomAccessFile {

    protected SftpFile file;
    private final byte[] handle;
    private final SftpClient client;
    private long position;
    private boolean closed;

    public SftpRandomAccessFile(SftpFile file, AccessMode mode, OpenOptions options) throws SftpException {
        this(((SftpClient) file.getFileSystem()).open(file.getPath(), mode, options, new SftpFileAttributes()),
            (SftpClient) file.getFileSystem());
        this.file = file;
    }

    protected SftpRandomAccessFile(byte[] handle, SftpClient client) {
        this.handle = handle;
        this.client = client;
    }

    public void seek(long position) {
        this.position = position;
    }

    public long length() throws SftpException {
        return client.fstat(handle).getSize();
    }

    public int read(byte[] buffer, int offset, int len) throws SftpException {
        final byte[] data = client.read(handle, position, len);
        if (data == null) {
            return -1;
        }
        final int count = Math.min(data.length, len);
        System.arraycopy(data, 0, buffer, offset, count);
        position += count;
        return count;
    }

    public void write(byte[] buffer, int offset, int len) throws SftpException {
        final byte[] data = new byte[len];
        System.arraycopy(buffer, offset, data, 0, len);
        client.write(handle, position, data);
        position += len;
    }

    public synchronized void close() throws SftpException {
        if (!closed) {
            closed = true;
            client.close(handle);
        }
    }

    public InputStream getInputStream() {
        return new InputStream() {
            public int read() throws IOException {
                final byte[] one = new byte[1];
                return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return len == 0 ? 0 : SftpRandomAccessFile.this.read(b, off, len);
            }

            public void close() throws IOException {
                SftpRandomAccessFile.this.close();
            }
        };
    }

    public OutputStream getOutputStream() {
        return new OutputStream() {
            public void write(int b) throws IOException {
                write(new byte[]{(byte) b}, 0, 1);
            }

            public void write(byte[] b, int off, int len) throws IOException {
                SftpRandomAccessFile.this.write(b, off, len);
            }

            public void close() throws IOException {
                SftpRandomAccessFile.this.close();
            }
        };
    }
}
