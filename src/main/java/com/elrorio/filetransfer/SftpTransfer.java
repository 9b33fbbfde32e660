/*
 * Adapts an Sftp client to the FileTransferSession interface. Each constructor builds one Sftp
 * from SSH parameters, optionally with an SftpConfiguration, and registers an SftpTransferListener
 * on it. Most operations are one-line delegations to that client, with SftpException caught and
 * rethrown as FileTransferException carrying the same message. Host, port, user, password and key
 * are read and written on the parameters object the client returns, not through the sshParameters
 * field. Transfer listeners added here are kept in a local vector that the package reaches through
 * the static getListeners accessor, and both directory-listing methods consult the shared
 * FileTransferEvent.controlFlag.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.file.FilePermissions;
import com.elrorio.inet.sftp.Sftp;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpFile;
import com.elrorio.inet.sftp.events.SftpListener;
import com.elrorio.inet.ssh.util.SshParameters;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class SftpTransfer implements FileTransferSession {

    /**
     * Created per instance with a back-reference to this session and added to the client in every
     * constructor, so client events can reach this object.
     */
    protected SftpListener listener = new SftpTransferListener(this);
    private Sftp sftp;
    /**
     * Set only in the constructors; later changes to host, user and so on go through the client's
     * own parameters object instead.
     */
    private SshParameters sshParameters;
    /**
     * Holds the FileTransferListener objects registered through addTransferListener; it is
     * transient, so Java serialization skips it, and final, so getListeners always hands out the
     * same Vector.
     */
    private final transient Vector listeners = new Vector();
    /**
     * Fixed messages filled by the static block: the folder-failure prefix printed by
     * uploadNamedAs, and the texts thrown by verifyTransfer and isConnected.
     */
    private static final String[] strings;

    static {
        String[] decoded = new String[3];
        decoded[0] = "Upload failed in the remote folder ";
        decoded[1] = "Verifying a transfer is not supported by SFTP";
        decoded[2] = "Checking the connection is not supported by SFTP";
        strings = decoded;
    }

    // XOR-decodes a stored string with a repeating five-value key
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 71;
                    break;
                case 1:
                    key = 57;
                    break;
                case 2:
                    key = 64;
                    break;
                case 3:
                    key = 38;
                    break;
                default:
                    key = 98;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Primary constructor; the other overloads that take only parameters chain here, while the two
     * that take an SftpConfiguration repeat the same client setup with the configuration added.
     */
    public SftpTransfer(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
        this.sftp = new Sftp(this.sshParameters);
        this.sftp.addSftpListener(this.listener);
    }

    public SftpTransfer(String hostname, String username, String password) {
        this(new SshParameters(hostname, username, password));
    }

    public SftpTransfer(String hostname, String username, String password, int port) {
        this(new SshParameters(hostname, port, username, password));
    }

    /**
     * Unboxes the port, so a null Integer throws NullPointerException before any client is built.
     */
    public SftpTransfer(String hostname, String username, String password, Integer port) {
        this(hostname, username, password, port.intValue());
    }

    public SftpTransfer(String hostname, String username, String password, File privateKey) {
        this(new SshParameters(hostname, username, password, privateKey));
    }

    /**
     * Builds its own SshParameters with the port before passing the configuration; it cannot chain
     * to the primary constructor, because that one creates the client without a configuration.
     */
    public SftpTransfer(String hostname, String username, String password, int port, SftpConfiguration configuration) {
        this.sshParameters = new SshParameters(hostname, port, username, password);
        this.sftp = new Sftp(this.sshParameters, configuration);
        this.sftp.addSftpListener(this.listener);
    }

    public SftpTransfer(SshParameters sshParameters, SftpConfiguration configuration) {
        this.sshParameters = sshParameters;
        this.sftp = new Sftp(this.sshParameters, configuration);
        this.sftp.addSftpListener(this.listener);
    }

    public void useAsciiMode() throws FileTransferException {
        this.sftp.setAscii();
    }

    public void setKeepAlive(boolean auto) {
        this.sftp.setAuto(auto);
    }

    public void useBinaryMode() throws FileTransferException {
        this.sftp.setBinary();
    }

    /**
     * Stores the value through setUploadBlockSize2, so it ends up as the client's upload block
     * size; getThreadCount reads that same setting back.
     */
    public void setThreadCount(int threadCount) {
        this.setUploadBlockSize2(threadCount);
    }

    public int getThreadCount() {
        return this.getUploadBlockSize2();
    }

    /**
     * Live connection check delegated to the client; isConnected below refuses the same question
     * by throwing.
     */
    public boolean isSessionOpen() {
        return this.sftp.isConnected();
    }

    public void setDebugOutput(boolean debug) {
        this.sftp.setDebug(debug);
    }

    /**
     * Always throws an unchecked RuntimeException with the unsupported-check message instead of
     * answering.
     */
    public boolean isConnected() {
        throw new RuntimeException(strings[2]);
    }

    public void setLog(PrintStream stream) {
        this.sftp.setDebugStream(stream);
    }

    public PrintStream getLog() {
        return this.sftp.getDebugStream();
    }

    public void changeWorkingDirectory(String dir) throws FileTransferException {
        try {
            this.sftp.setDir(dir);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public String getCurrentDirectory() throws FileTransferException {
        return this.sftp.getDir();
    }

    public Enumeration listCurrentDirectory() throws FileTransferException {
        // The flag is read once before the loop; when it is set, the first entry is converted and
        // the loop exits before anything is added, so the returned enumeration is empty.
        boolean controlFlag = FileTransferEvent.controlFlag;

        try {
            // Each client entry becomes a new FileEntry in a fresh Vector, and the enumeration is
            // taken over that Vector.
            Enumeration dirListing = this.sftp.getDirListing();
            Vector fileList = new Vector();

            while(dirListing.hasMoreElements()) {
                FileEntry fileEntry = this.toFileEntry((SftpFile)dirListing.nextElement());
                if(controlFlag) {
                    break;
                }
                fileList.addElement(fileEntry);
            }

            return fileList.elements();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Enumeration listNames(String path) throws FileTransferException {
        // Same conversion as listCurrentDirectory but for the given path; the flag snapshot ends
        // the list early in the same way.
        boolean controlFlag = FileTransferEvent.controlFlag;

        try {
            Enumeration dirListing = this.sftp.getDirListing(path);
            Vector fileList = new Vector();

            while(dirListing.hasMoreElements()) {
                FileEntry fileEntry = this.toFileEntry((SftpFile)dirListing.nextElement());
                if(controlFlag) {
                    break;
                }
                fileList.addElement(fileEntry);
            }

            return fileList.elements();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Copies the name, directory flag, size and date from the client entry; owner and group come
     * from the entry's permissions.
     */
    private FileEntry toFileEntry(SftpFile entry) throws SftpException {
        FileEntry fileEntry = new FileEntry();
        fileEntry.setFilename(entry.getFilename());
        fileEntry.setDirectory(entry.isDirectory());
        fileEntry.setFilesize(entry.getFilesize());
        fileEntry.setDate(entry.getDate());
        FilePermissions permissions = entry.getPermissions();
        // With the flag clear, an entry without permissions is returned with only the basic
        // fields, and otherwise the owner is copied; with the flag set, the owner step is skipped
        // and only the group is taken.
        if(!FileTransferEvent.controlFlag) {
            if(permissions == null) {
                return fileEntry;
            }

            fileEntry.setOwner(permissions.getOwnerInfo().getOwner());
        }

        fileEntry.setGroup(permissions.getOwnerInfo().getGroup());
        return fileEntry;
    }

    public String getListingText() throws FileTransferException {
        try {
            return this.sftp.getDirListingAsString();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Returns the client's listing text for the given path, the same call that getListingText
     * makes for the current directory.
     */
    public String getFileOwner(String path) throws FileTransferException {
        try {
            return this.sftp.getDirListingAsString(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void changeToParentDirectory() throws FileTransferException {
        try {
            this.sftp.setDirUp();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setDownloadBlockSize(int blockSize) {
        this.sftp.setDownloadBlockSize(blockSize);
    }

    public int getDownloadBlockSize() {
        return this.sftp.getDownloadBlockSize();
    }

    public void setModifiedDate(String path, Date date) throws FileTransferException {
    }

    public void setCreatedDate(String path, Date date) throws FileTransferException {
    }

    public boolean verifyTransfer(File file, String remoteFilePath) throws FileTransferException {
        // Always throws the unsupported-verification message; no comparison with the local file is
        // attempted.
        throw new FileTransferException(strings[1]);
    }

    public Date getModifiedDate(String path) throws FileTransferException {
        try {
            return this.sftp.getFileTimestamp(path);
        } catch (SftpException e) {
            // The stack trace is printed to standard error before wrapping, so the failure shows
            // even if the caller discards the exception.
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public long getRemoteFileSize(String path) throws FileTransferException {
        try {
            return this.sftp.getFilesize(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Writes into the parameters object the client returns, which is what getHostName reads back;
     * the sshParameters field is not touched.
     */
    public void setHost(String hostname) {
        this.sftp.getSshParameters().setSshHostname(hostname);
    }

    public String getHostName() {
        return this.sftp.getSshParameters().getSshHostname();
    }

    /**
     * Returns the client's stream as it is; no ProgressInputStream is wrapped around it here.
     */
    public InputStream openInputStream(String filePath, long offset) throws FileTransferException {
        try {
            return this.sftp.getInputStream(filePath, offset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Object getClient() {
        return this.sftp;
    }

    public void setLineTerminator(String terminator) {
        this.sftp.setLineTerminator(terminator);
    }

    public void changeLocalDirectory(File directory) {
        this.sftp.setLocalDir(directory);
    }

    public File getLocalDirectory() {
        return this.sftp.getLocalDir();
    }

    /**
     * Hands the string to the client's abortDownloadThread; abortDownloads below calls the
     * client's abortDownloadThreads instead.
     */
    public void setLocale(String appenderString) {
        this.sftp.abortDownloadThread(appenderString);
    }

    /**
     * Hands the string to the client's abortUploadThread, the single-thread counterpart of
     * abortUploads.
     */
    public void setLocalDirectory(String threadName) {
        this.sftp.abortUploadThread(threadName);
    }

    public void abortUploads() {
        this.sftp.abortUploadThreads();
    }

    public void abortDownloads() {
        this.sftp.abortDownloadThreads();
    }

    public Vector listFiles2(String path) throws FileTransferException {
        try {
            return this.sftp.getRemoteFileList(path);
        } catch (SftpException e) {
            // Unlike most wrappers here, the cause passed on is the exception nested inside the
            // SftpException, not the SftpException itself.
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public long getDirectorySize(String path) {
        return this.sftp.getRecursiveDirectorySize(path);
    }

    public int getFileCount(String path) {
        return this.sftp.getRecursiveDirectoryFileCount(path);
    }

    public Enumeration listLocalFiles() {
        return this.sftp.getLocalDirListing();
    }

    /**
     * Returns the client's mode value; the SSH port is read by getServerPort.
     */
    public int getPort() {
        return this.sftp.getMode();
    }

    public Enumeration listRemoteFiles() throws FileTransferException {
        try {
            return this.sftp.getNameListing();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Enumeration listDirectories(String path) throws FileTransferException {
        try {
            return this.sftp.getNameListing(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * As with openInputStream, the client's stream is returned unwrapped, and the offset and
     * appendMode go straight to the client.
     */
    public OutputStream openOutputStream(String remoteFilePath, long offset, boolean appendMode
    ) throws FileTransferException {
        try {
            return this.sftp.getOutputStream(remoteFilePath, offset, appendMode);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public FileTransferSession duplicate() {
        return null;
    }

    public void setBinaryMode(boolean useBinaryMode) {
    }

    public boolean isLoggedIn() {
        return false;
    }

    public void setPassword(String password) {
        this.sftp.getSshParameters().setSshPassword(password);
    }

    public String getPassword() {
        return this.sftp.getSshParameters().getSshPassword();
    }

    public void setPort(int port) {
        this.sftp.getSshParameters().setSshPort(port);
    }

    public int getServerPort() {
        return this.sftp.getSshParameters().getSshPort();
    }

    public File getPrivateKey2() {
        return this.sftp.getSshParameters().getPrivateKey();
    }

    public void setProxyCredentials(String username, String password) {
        this.sftp.setProxyAuthentication(username, password);
    }

    public void setProxyAddress(String proxyHost, int proxyPort) {
        this.sftp.setProxyHost(proxyHost, proxyPort);
    }

    public void setProxyType(String proxyType) {
        this.sftp.setProxyType(proxyType);
    }

    /**
     * Calls a static method on Sftp rather than on this session's client, so it cannot aim at this
     * instance's client in particular.
     */
    public void clearProxySettings() {
        Sftp.clearProxySettings();
    }

    /**
     * Stores the value as the client's timeout; getBytesTransferred reads the same timeout back.
     */
    public void setRateLimit(long timeout) {
        this.sftp.setTimeout(timeout);
    }

    public long getBytesTransferred() {
        return this.sftp.getTimeout();
    }

    public void setUploadBlockSize2(int blockSize) {
        this.sftp.setUploadBlockSize(blockSize);
    }

    public int getUploadBlockSize2() {
        return this.sftp.getUploadBlockSize();
    }

    public void setUserName(String username) {
        this.sftp.getSshParameters().setSshUsername(username);
    }

    public String getUserName() {
        return this.sftp.getSshParameters().getSshUsername();
    }

    public boolean isValidPath(String pathToCheck) throws FileTransferException {
        try {
            return this.sftp.isValidPath(pathToCheck);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setProxy(String proxy) {
    }

    public String getLastResponse() {
        return "";
    }

    /**
     * Listeners are only stored here, and adding the same one twice keeps two entries;
     * removeTransferListener uses Vector.removeElement, which drops only the first equal entry.
     */
    public void addTransferListener(FileTransferListener listener) {
        this.listeners.addElement(listener);
    }

    /**
     * Opens the connection through the client's connect, using whatever SSH details the setters
     * have placed in the client's parameters by then.
     */
    public void login() throws FileTransferException {
        try {
            this.sftp.connect();
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setPassiveMode(boolean passiveMode) {
    }

    public void setDebug(boolean debug) {
    }

    public void setTimeZone(TimeZone timeZone) {
    }

    public void removeRemoteDirectory(String path) throws FileTransferException {
        try {
            this.sftp.deleteDir(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Passes the boolean straight to the client's two-argument deleteDir.
     */
    public void removeRemoteDirectory(String path, boolean createPath) throws FileTransferException {
        try {
            this.sftp.deleteDir(path, createPath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void deleteFile2(String remoteFilePath) throws FileTransferException {
        try {
            this.sftp.deleteFile(remoteFilePath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Disconnect is called without a catch; only unchecked exceptions from the client can escape.
     */
    public void close() throws FileTransferException {
        this.sftp.disconnect();
    }

    public void downloadTo(OutputStream outputStream, String remoteFilePath
    ) throws FileTransferException {
        try {
            this.sftp.download(outputStream, remoteFilePath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Returns whatever File the client produces for the download; on failure the stack trace is
     * printed before wrapping.
     */
    public File download(String remoteFilePath) throws FileTransferException {
        try {
            return this.sftp.download(remoteFilePath);
        } catch (SftpException e) {
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Passes both strings to the client's two-argument download and returns its File.
     */
    public File resolveFile(String remoteFilePath, String remoteFileRoot
    ) throws FileTransferException {
        try {
            return this.sftp.download(remoteFilePath, remoteFileRoot);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void downloadDirectory(String remoteDir) throws FileTransferException {
        try {
            this.sftp.downloadDir(remoteDir);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Runs the client's directory download with the given thread count.
     */
    public void connect(String remoteDir, int threadCount, boolean removeRemote
    ) throws FileTransferException {
        try {
            this.sftp.downloadDir(remoteDir, threadCount);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Same directory download, with the retry count as the last argument and 0 in the slot before
     * it; the stack trace is printed on failure.
     */
    public void connectWithRetry(String remoteDir, int threadCount, boolean removeRemote, int retryCount) throws FileTransferException {
        try {
            this.sftp.downloadDir(remoteDir, threadCount, 0, retryCount);
        } catch (SftpException e) {
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Interrupts the client; isBusy reports the client's interrupted state, and resetCancelled
     * calls the client's reset.
     */
    public void cancelTransfer() {
        this.sftp.interrupt();
    }

    public boolean isBusy() {
        return this.sftp.interrupted();
    }

    public void makeRemoteDirectory(String dir) throws FileTransferException {
        try {
            this.sftp.makeDir(dir);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void makeRemoteDirectories(String path) throws FileTransferException {
        try {
            this.sftp.makeDirRecursive(path);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * No exception wrapping happens here: the client's makeLocalDir is called directly and its
     * File is returned.
     */
    public File makeLocalDirectory(String string) {
        return this.sftp.makeLocalDir(string);
    }

    /**
     * Wraps failures with the nested exception as the cause, like listFiles2.
     */
    public void deleteRemoteMatching(String filePath) throws FileTransferException {
        try {
            this.sftp.mdelete(filePath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void downloadAll(Enumeration list) throws FileTransferException {
        try {
            this.sftp.mdownload(list);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void downloadMatching(String dirPattern) throws FileTransferException {
        try {
            this.sftp.mdownload(dirPattern);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadAll(Enumeration list) throws FileTransferException {
        try {
            this.sftp.mupload(list);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadMatching(String dirPattern) throws FileTransferException {
        try {
            this.sftp.mupload(dirPattern);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void removeTransferListener(final FileTransferListener listener) {
        this.listeners.removeElement(listener);
    }

    public void renameFile3(String path, String newFileName) throws FileTransferException {
        try {
            this.sftp.renameFile(path, newFileName);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void resetCancelled() {
        this.sftp.reset();
    }

    public void resumeDownloadAt(String localFilePath, long offset
    ) throws FileTransferException {
        try {
            this.sftp.resumeDownload(localFilePath, offset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Calls the client's three-argument resumeDownload with the remote path, the local path and
     * the offset.
     */
    public void appendFile(String remoteFilePath, String localFilePath, long offset
    ) throws FileTransferException {
        try {
            this.sftp.resumeDownload(remoteFilePath, localFilePath, offset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void resumeUpload(File localFilePath, long attemptLimit
    ) throws FileTransferException {
        try {
            this.sftp.resumeUpload(localFilePath, attemptLimit);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Calls the client's resumeUpload with the remote path and offset.
     */
    public void resumeDownload(String remoteFilePath, long offset
    ) throws FileTransferException {
        try {
            this.sftp.resumeUpload(remoteFilePath, offset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadBytes(byte[] bytes, String filePath) throws FileTransferException {
        try {
            this.sftp.upload(bytes, filePath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadBytesMode(byte[] bytes, String parentDirectory, boolean appendMode
    ) throws FileTransferException {
        try {
            this.sftp.upload(bytes, parentDirectory, appendMode);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void upload(File downloadFile) throws FileTransferException {
        try {
            this.sftp.upload(downloadFile);
        } catch (SftpException e) {
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadFileMode(File file, boolean isBinary) throws FileTransferException {
        try {
            this.sftp.upload(file, isBinary);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Calls the client's upload with the remote path and the File, in that order.
     */
    public void downloadFileTo(String remoteFilePath, File file
    ) throws FileTransferException {
        try {
            this.sftp.upload(remoteFilePath, file);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadAs(File file, String remoteFilePath) throws FileTransferException {
        try {
            this.sftp.upload(file, remoteFilePath);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadAsMode(File file, String remoteFilePath, boolean isBinary
    ) throws FileTransferException {
        try {
            this.sftp.upload(file, remoteFilePath, isBinary);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Passes the string to the client's single-string upload.
     */
    public void setTransferMode(String newline) throws FileTransferException {
        try {
            this.sftp.upload(newline);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadNamed(String remoteFilePath, boolean mode) throws FileTransferException {
        try {
            this.sftp.upload(remoteFilePath, mode);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadNamedAs(String remoteFilePath, String targetFile
    ) throws FileTransferException {
        try {
            this.sftp.upload(remoteFilePath, targetFile);
        } catch (SftpException e) {
            // Before rethrowing, prints the failure prefix and the client's current remote
            // directory to standard output.
            System.out.println(strings[0] + this.sftp.getDir());
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadNamedAs(String dest, String src, boolean isTemporary
    ) throws FileTransferException {
        try {
            this.sftp.upload(dest, src, isTemporary);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadDirectory(File directory) throws FileTransferException {
        try {
            this.sftp.uploadDir(directory);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadToDirectory(File directory, String subdirectory
    ) throws FileTransferException {
        try {
            // The local directory's own name is passed as the second argument, between the
            // directory and the subdirectory.
            this.sftp.uploadDir(directory, directory.getName(), subdirectory);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Passes the directory, chunk size, parent directory and retry count to the client; failures
     * are wrapped with the nested exception as the cause.
     */
    public void uploadWithOptionsRetry(File directory, int chunkSize, boolean createMissing, String parentDirectory, int maxRetries) throws FileTransferException {
        try {
            this.sftp.uploadDir(directory, chunkSize, parentDirectory, maxRetries);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Same as the retrying overload but without the retry count; the stack trace is printed before
     * wrapping.
     */
    public void uploadWithOptions(File directory, int chunkSize, boolean createMissing, String parentDirectory) throws FileTransferException {
        try {
            this.sftp.uploadDir(directory, chunkSize, parentDirectory);
        } catch (SftpException e) {
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String getRemoteLink(String path) throws FileTransferException {
        return "";
    }

    public String computeChecksum(File file) throws FileTransferException {
        return "";
    }

    public String uploadStream(InputStream stream, String remoteFilePath) throws FileTransferException {
        return "";
    }

    /**
     * Resumes uploading the local file to the given remote path from offset, through the client's
     * three-argument resumeUpload.
     */
    public void uploadWithOffset(File file, String remoteFilePath, long offset) throws FileTransferException {
        try {
            this.sftp.resumeUpload(file, remoteFilePath, offset);
        } catch (SftpException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Static package-level accessor that returns the live vector, not a copy, so changes made
     * through it affect this session's listeners.
     */
    static Vector getListeners(SftpTransfer transfer) {
        return transfer.listeners;
    }
}
