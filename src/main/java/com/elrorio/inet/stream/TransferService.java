/*
 * Contract for a client that connects, runs file commands, and transfers contents either whole or
 * as open streams. Calls other than connect, disconnect, isConnected and abortTransfer require a
 * live connection.
 */
package com.elrorio.inet.stream;

import com.elrorio.inet.transfer.protocol.Header;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public interface TransferService {

    void connect() throws IOException;

    void disconnect();

    boolean isConnected();

    Header getFileInfo(String path) throws IOException;

    byte[] getFileBytes(String path) throws IOException;

    void deleteFile(String path) throws IOException;

    void setReadOnly(String path, boolean readOnly) throws IOException;

    void rename(String from, String to) throws IOException;

    List<Header> listFiles(String path) throws IOException;

    String sendCommand(String command, String arguments) throws IOException;

    /**
     * offset says where in the remote file to start, and compressed requests compressed transfer
     * data.
     */
    void download(String path, long offset, OutputStream content, boolean compressed, ProgressListener progressListener) throws IOException;

    void upload(InputStream content, String path, long offset, boolean compressed, ProgressListener progressListener) throws IOException;

    void abortTransfer();

    void setTimestamp(String path, long timestamp) throws IOException;

    /**
     * The caller must close the returned stream to finish the transfer.
     */
    InputStream openDownloadStream(String path, long offset, boolean compressed) throws IOException;

    OutputStream openUploadStream(String path, long offset, boolean compressed) throws IOException;
}
