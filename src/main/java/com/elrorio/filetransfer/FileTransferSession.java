/*
 * Declares the operations a file transfer session offers: connecting and logging in, moving
 * between local and remote directories, listing, uploading, downloading, resuming and verifying
 * files, and setting modes, proxies, listeners and logging. In the shown code, FileTransferTask
 * drives a session on each attempt through isSessionOpen, login, changeLocalDirectory,
 * changeWorkingDirectory, resolveFile, verifyTransfer, getModifiedDate and close. The task calls
 * cancelTransfer when it is cancelled. The interface also holds shared constants, one of which is
 * computed by a static method when the interface is initialized.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public interface FileTransferSession {

    /**
     * Computed by decodeTextConstant when the interface is initialized; as an interface field it
     * is implicitly public, static and final.
     */
    String TEXT_CONSTANT = decodeTextConstant();
    String CURRENT_DIR = ".";
    /**
     * Three distinct int codes for the transfer type; interface constants like these are
     * compile-time constants, inlined into the code that reads them.
     */
    int TYPE_AUTO = 0;
    int TYPE_BINARY = 1;
    int TYPE_ASCII = 2;

    /**
     * Rebuilds a string by XORing each character with a key chosen by its position modulo 5, so
     * positions 0, 5 and 10 share one key, positions 1, 6 and 11 the next, and so on; the result
     * is interned so equal strings share one instance.
     */
    static String decodeTextConstant() {
        java.lang.String encoded = "";
        char[] source = encoded.toCharArray();
        int length = source.length;
        int i = 0;
        // chars is the same array as source, so the XOR writes change it in place before it is
        // turned back into a string.
        char[] chars = source;
        while (length > i) {
            char c = chars[i];
            switch (i % 5) {
                case 0:
                    c ^= 'l';
                    break;
                case 1:
                    c ^= 'S';
                    break;
                case 2:
                    c ^= 26;
                    break;
                case 3:
                    c ^= 25;
                    break;
                default:
                    c ^= '}';
                    break;
            }
            chars[i] = c;
            i++;
        }
        return new java.lang.String(chars).intern();
    }

    /**
     * FileTransferTask calls this only when isSessionOpen reports false, at the start of an
     * attempt.
     */
    void login() throws FileTransferException;

    void setPassiveMode(boolean mode);

    void setDebug(boolean mode);

    void setTimeZone(java.util.TimeZone timezone);

    void removeRemoteDirectory(String dir) throws FileTransferException;

    void removeRemoteDirectory(String dir, boolean recursive) throws FileTransferException;

    void deleteFile2(String file) throws FileTransferException;

    /**
     * FileTransferTask calls close after every attempt, whether it succeeded or not, and ignores a
     * FileTransferException from it, so each later attempt begins by checking isSessionOpen again.
     */
    void close() throws FileTransferException;

    void setLocalDirectory(String dir);

    void setLocale(String locale);

    void abortUploads();

    void abortDownloads();

    long getDirectorySize(String dir) throws FileTransferException;

    int getFileCount(String dir) throws FileTransferException;

    Vector listFiles2(String filter) throws FileTransferException;

    void downloadTo(OutputStream os, String remote) throws FileTransferException;

    File download(String remoteFile) throws FileTransferException;

    /**
     * FileTransferTask treats this call as its transfer step and passes the local file's name as
     * both arguments.
     */
    File resolveFile(String path, String otherPath) throws FileTransferException;

    void downloadDirectory(String dir) throws FileTransferException;

    void connect(String server, int port, boolean secure) throws FileTransferException;

    void connectWithRetry(String server, int port, boolean secure, int retry) throws FileTransferException;

    boolean isConnected();

    PrintStream getLog();

    String getCurrentDirectory() throws FileTransferException;

    java.util.Enumeration listCurrentDirectory() throws FileTransferException;

    java.util.Enumeration listNames(String filter) throws FileTransferException;

    String getListingText() throws FileTransferException;

    String getFileOwner(String filename) throws FileTransferException;

    long getRemoteFileSize(String file) throws FileTransferException;

    /**
     * FileTransferTask copies the returned date's time onto the local file's last-modified time
     * when timestamps are to be preserved, and ignores any failure.
     */
    Date getModifiedDate(String remote) throws FileTransferException;

    void setModifiedDate(String remote, Date d) throws FileTransferException;

    void setCreatedDate(String file, Date modifiedDate) throws FileTransferException;

    /**
     * When verification is turned on, FileTransferTask fails the attempt with an exception if this
     * returns false.
     */
    boolean verifyTransfer(File local, String remote) throws FileTransferException;

    String getHostName();

    File getLocalDirectory();

    Enumeration listLocalFiles();

    int getPort();

    Enumeration listRemoteFiles() throws FileTransferException;

    Enumeration listDirectories(String filter) throws FileTransferException;

    boolean isLoggedIn();

    String getPassword();

    int getServerPort();

    long getBytesTransferred();

    String getUserName();

    void setProxy(String proxy);

    String getLastResponse();

    /**
     * FileTransferTask.cancel calls this right after setting its cancelled flag, so the attempt in
     * progress is told to stop and no further attempt starts.
     */
    void cancelTransfer();

    boolean isBusy();

    /**
     * FileTransferTask checks this before each attempt to decide whether a login is needed.
     */
    boolean isSessionOpen();

    void makeRemoteDirectory(String dir) throws FileTransferException;

    void makeRemoteDirectories(String dir) throws FileTransferException;

    File makeLocalDirectory(String name);

    void deleteRemoteMatching(String pattern) throws FileTransferException;

    void downloadAll(Enumeration remoteFiles) throws FileTransferException;

    void downloadMatching(String pattern) throws FileTransferException;

    void uploadAll(Enumeration sources) throws FileTransferException;

    void uploadMatching(String pattern) throws FileTransferException;

    void renameFile3(String from, String to) throws FileTransferException;

    void resetCancelled();

    void resumeDownloadAt(String file, long offset) throws FileTransferException;

    void appendFile(String field, String path, long position) throws FileTransferException;

    void resumeUpload(File localFile, long position) throws FileTransferException;

    void resumeDownload(String file, long position) throws FileTransferException;

    void uploadWithOffset(File src, String file, long position) throws FileTransferException;

    void useAsciiMode() throws FileTransferException;

    void setKeepAlive(boolean keepAlive) throws FileTransferException;

    void useBinaryMode() throws FileTransferException;

    void setDebugOutput(boolean enabled);

    void setLog(PrintStream os);

    /**
     * FileTransferTask calls this once per configured remote path, in list order, so relative
     * paths take effect one after another.
     */
    void changeWorkingDirectory(String dir) throws FileTransferException;

    void changeToParentDirectory() throws FileTransferException;

    void setHost(String host);

    /**
     * FileTransferTask passes the parent directory of its local file here before it changes remote
     * directories.
     */
    void changeLocalDirectory(File dir);

    void setBinaryMode(boolean mode);

    void setPassword(String password);

    void setPort(int port);

    void setRateLimit(long limit);

    void setUserName(String user);

    void uploadBytes(byte[] data, String dir) throws FileTransferException;

    void uploadBytesMode(byte[] data, String dir, boolean asciiMode) throws FileTransferException;

    void upload(File f) throws FileTransferException;

    void uploadFileMode(File dir, boolean recursive) throws FileTransferException;

    void downloadFileTo(String f, File dest) throws FileTransferException;

    void uploadAs(File local, String remote) throws FileTransferException;

    void uploadAsMode(File local, String remote, boolean recursive) throws FileTransferException;

    void setTransferMode(String mode) throws FileTransferException;

    void uploadNamed(String localName, boolean append) throws FileTransferException;

    void uploadNamedAs(String localName, String remotePath) throws FileTransferException;

    void uploadNamedAs(String localName, String remotePath, boolean append) throws FileTransferException;

    String getRemoteLink(String link) throws FileTransferException;

    String computeChecksum(File file) throws FileTransferException;

    String uploadStream(InputStream source, String destPath) throws FileTransferException;

    void uploadDirectory(File dir) throws FileTransferException;

    void uploadToDirectory(File source, String destDir) throws FileTransferException;

    void uploadWithOptions(File source, int timeout, boolean overwrite, String destPath) throws FileTransferException;

    void uploadWithOptionsRetry(File src, int index, boolean flag, String dest, int retries) throws FileTransferException;

    void addTransferListener(FileTransferListener listener);

    void setThreadCount(int num);

    int getThreadCount();

    void removeTransferListener(FileTransferListener listener);

    void setProxyAddress(String host, int port);

    void setProxyCredentials(String user, String pass);

    void setProxyType(String type);

    void clearProxySettings();

    InputStream openInputStream(String remotePath, long resumePoint) throws FileTransferException;

    Object getClient();

    OutputStream openOutputStream(String remotePath, long resumePoint, boolean recursive) throws FileTransferException;

    FileTransferSession duplicate();
}
