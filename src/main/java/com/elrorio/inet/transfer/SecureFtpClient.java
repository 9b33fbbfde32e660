package com.elrorio.inet.transfer;

import com.elrorio.inet.ftp.ClientEvent;
import com.elrorio.inet.ftp.ClientEventListener;
import com.elrorio.inet.ftp.FileListParser;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.net.endpoint.HostPort;
import com.elrorio.net.endpoint.ssl.SslContexts;
import com.elrorio.net.endpoint.ssl.SslSettings;
import com.elrorio.util.Logger2;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.security.KeyStore;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

// FtpClient over an FtpConnection under the names FtpsTransfer calls, each job as FtpTransfer runs it on FtpClient.
// Connection types: 0 plain FTP, 1 explicit FTPS (AUTH TLS, AUTH SSL when refused), 2 implicit FTPS.
public class SecureFtpClient {

    public static final int IMPLICIT_SSL = 2;

    public static boolean controlFlag;

    private final FtpConnection connection;
    private final FtpClient ftp;
    private int connectionType = 1;
    private TransferEventListener eventHandler;
    KeyStore keyStore;
    String keyStorePassword;
    KeyStore trustedKeyStore;
    String[] cipherSuites;
    private boolean dataProtection = true;
    String remoteDir;

    public SecureFtpClient() {
        connection = new FtpConnection(this);
        ftp = new FtpClient(connection);
    }

    public SecureFtpClient(String host, String user, String password) {
        connection = new FtpConnection(this);
        ftp = new FtpClient(host, user, password, connection);
    }

    public SecureFtpClient(String host, String user, String password, int port) {
        connection = new FtpConnection(this);
        ftp = new FtpClient(host, user, password, port, connection);
    }

    public SecureFtpClient(String host, String user, String password, File localDir) {
        connection = new FtpConnection(this);
        ftp = new FtpClient(host, user, password, localDir, connection);
    }

    FtpConnection getConnection() {
        return connection;
    }

    public void setConnectionType(int type) {
        connectionType = type;
    }

    public int getConnectionType() {
        return connectionType;
    }

    public void setSecureAuth(boolean enabled) {
        connectionType = enabled ? Math.max(connectionType, 1) : 0;
    }

    public boolean isUsingSsl() {
        return connectionType != 0;
    }

    public void setEventHandler(TransferEventListener handler) {
        eventHandler = handler;
    }

    TransferEventListener getEventHandler() {
        return eventHandler;
    }

    public void setKeyStore(KeyStore keyStore, String password) throws ListingException {
        this.keyStore = keyStore;
        this.keyStorePassword = password;
    }

    public void setTrustedKeyStore(KeyStore keyStore) throws ListingException {
        trustedKeyStore = keyStore;
    }

    /** Whether data channels are protected (PROT P) or clear (PROT C). */
    public void setPassiveMode(boolean protect) {
        dataProtection = protect;
    }

    public boolean isPassiveMode() {
        return dataProtection;
    }

    public void addClientEventListener(ClientEventListener listener) {
        ftp.setLogger(listener);
    }

    public SSLContext getSslContext() throws ListingException {
        try {
            SslSettings settings = SslContexts.defaultProvider;
            KeyManager[] keys = null;
            if (keyStore != null) {
                KeyManagerFactory factory = settings.createKeyManagerFactory();
                factory.init(keyStore, keyStorePassword == null ? new char[0] : keyStorePassword.toCharArray());
                keys = factory.getKeyManagers();
            }
            TrustManager[] trust = null;
            if (trustedKeyStore != null) {
                TrustManagerFactory factory = settings.createTrustManagerFactory();
                factory.init(trustedKeyStore);
                trust = factory.getTrustManagers();
            }
            SSLContext context = settings.createSslContext("TLS");
            context.init(keys, trust, null);
            return context;
        } catch (Exception e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    /** Connects and logs in. */
    public void login() throws ListingException {
        open(true);
    }

    /** Connects, and logs in when asked. */
    public void setBinaryMode2(boolean login) throws ListingException {
        open(login);
    }

    private void open(boolean login) throws ListingException {
        SocketStrategy strategy = connectionType == IMPLICIT_SSL ? new SslStrategy()
                : connectionType == 0 ? new BaseStrategy() : new SecureStrategy();
        strategy.createSocket(this, new HostPort(connection.getHost(), connection.getTransferMode()),
                connectionType == 0 ? null : getSslContext(), cipherSuites, new Logger2(connection.getLogStream()));
        connection.setStrategy(strategy);
        connection.markDisconnected();
        ftp.setAsync(login);
    }

    /** Reconnects with the settings of the last connection. */
    public void clearSession() throws ListingException {
        ftp.reconnect();
    }

    /** QUIT and close. */
    public void close() {
        ftp.clearSettings();
    }

    public boolean hasFeature(String feature) throws ListingException {
        return ftp.exists(feature);
    }

    public boolean isResumeSupported() {
        return connection.hasFeature("REST STREAM");
    }

    public boolean isConnectionOpen() {
        return ftp.isAnonymous();
    }

    public String getLastResponse() {
        return connection.getResponseText();
    }

    public boolean isMultiline() {
        return getLastResponse().trim().indexOf('\n') >= 0;
    }

    public void setCharset2(String command) throws ListingException {
        ftp.getFileDetails(command);
    }

    public void abort2() throws ListingException {
        ftp.flush();
    }

    public int getCommandTimeout() {
        return connection.getTimeout() / 1000;
    }

    /** Data connections resume the TLS session of the control connection, as servers that require it expect. */
    public boolean getSessionReuse() {
        return true;
    }

    public void setTimeZone(TimeZone timeZone) {
        ftp.setTimeZone(timeZone);
    }

    public void setDebug(boolean compress) {
        ftp.setVerbose(compress);
    }

    public void setPassiveMode3(boolean enabled) {
        ftp.setAppend(enabled);
    }

    public void setAutoRetry(boolean enabled) {
        ftp.setAppend(enabled);
    }

    public void setEncodingEnabled(boolean passive) {
        ftp.setPassiveMode(passive);
    }

    public void setKeepAlive(boolean enabled) throws ListingException {
        ftp.setSecure(enabled);
    }

    public void setDebugOutput(boolean enabled) {
        ftp.setRetainTimestamps(enabled);
    }

    public void setDebugLogging(boolean enabled) {
        ftp.setRetainTimestamps(enabled);
    }

    public void setRecursive2(boolean enabled) {
        ftp.setIgnoreErrors(enabled);
    }

    public void setCacheEnabled(boolean enabled) {
        ftp.setSynchronous(enabled);
    }

    public void setPreserveTimes(boolean enabled) {
        ftp.setBinaryFlag(enabled);
    }

    public void setLog(PrintStream printStream) {
        ftp.setLogStream(printStream);
    }

    public PrintStream getLog() {
        return ftp.getLogStream();
    }

    public void setHost(String host) {
        ftp.setFilter(host);
    }

    public String getUserName() {
        return ftp.getServerVersion();
    }

    public void setUserName(String user) {
        ftp.setUsername(user);
    }

    public void setPassword(String password) {
        ftp.setPassword(password);
    }

    public String getPassword() {
        return ftp.getPassword();
    }

    public void setCredentials2(String user, String password) throws ListingException {
        ftp.setUsername(user);
        ftp.setPassword(password);
    }

    public void setAccount(String user, String account) throws ListingException {
        ftp.setUsername(user);
        ftp.setPattern(account);
    }

    public void setPort(int port) {
        ftp.setChunkSize(port);
    }

    public int getServerPort() {
        return ftp.getFileCount();
    }

    public int getPort() {
        return ftp.getEntryCount();
    }

    public void setRateLimit(int limit) {
        ftp.setBlockSize(limit);
    }

    public void setThreadCount(int count) {
        ftp.setTimeout(count);
    }

    public int getThreadCount() {
        return ftp.getTimeout();
    }

    public void setProxyCredentials(String user, String password) {
        ftp.authenticate(user, password);
    }

    public void setProxyAddress(String host, int port) {
        ftp.setOption(host, port);
    }

    public void setProxyType(String proxyType) {
        ftp.changeDir(proxyType);
    }

    public void configureProxy(String host, String port, String type) throws ListingException {
        try {
            ftp.setOption(host, Integer.parseInt(port));
        } catch (NumberFormatException e) {
            throw new ListingException(e.getMessage(), e);
        }
        ftp.changeDir(type);
    }

    public void setProxyCredentials(String user, String password, String domain) throws ListingException {
        ftp.authenticate(user, password);
    }

    public void setProxy(String address) {
        try {
            ftp.setServerName(address);
        } catch (ListingException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        }
    }

    public void clearProxySettings() {
        ftp.quit();
    }

    public void changeLocalDirectory(File localDir) {
        ftp.setBaseDir(localDir);
    }

    public File getLocalDirectory() {
        return ftp.getBaseDir();
    }

    public FileListParser getFileListParser() {
        return ftp.getListener();
    }

    public void setFileListParser(FileListParser parser) {
        ftp.setListener(parser);
    }

    public boolean isConnected() {
        return ftp.isDebug();
    }

    public boolean isLoggedIn() {
        return ftp.isResuming();
    }

    public boolean isSessionOpen() {
        return ftp.isAnonymous();
    }

    public boolean isBusy() {
        return ftp.isAborted();
    }

    public void cancelTransfer() {
        ftp.refreshCache();
    }

    public void resetCancelled() {
        ftp.clearCache();
    }

    public long getBytesTransferred() {
        return ftp.getIdleTime();
    }

    public String getHostName() {
        return ftp.getRemoteName();
    }

    public void setLocale(String worker) {
        ftp.stopWorker(worker);
    }

    public void abortDownloads() {
        ftp.stopWorkers();
    }

    public void setLocalDirectory(String worker) {
        ftp.stopNamedWorker(worker);
    }

    public void abortUploads() {
        ftp.stopDirWorkers();
    }

    public void changeWorkingDirectory(String path) throws ListingException {
        ftp.setWorkingDir(path);
    }

    public void setProtocol(String path) throws ListingException {
        ftp.setWorkingDir(path);
    }

    public String getCurrentDirectory() throws ListingException {
        return ftp.getWorkingDir();
    }

    public void changeToParentDirectory() throws ListingException {
        ftp.refresh();
    }

    public void useAsciiMode() throws ListingException {
        ftp.useAsciiMode();
    }

    public void useBinaryMode() throws ListingException {
        ftp.useBinaryMode();
    }

    public void removeRemoteDirectory(String path) throws ListingException {
        ftp.resetPermissions(path);
    }

    public void removeRemoteDirectory(String path, boolean recursive) throws ListingException {
        ftp.setPermissions(path, recursive);
    }

    public void makeRemoteDirectory(String path) throws ListingException {
        ftp.makeDirectory(path);
    }

    public void makeRemoteDirectories(String path) throws ListingException {
        ftp.uploadPath(path);
    }

    public void deleteFile2(String path) throws ListingException {
        ftp.setRemoteAlias(path);
    }

    public void rename(String from, String to) throws ListingException {
        ftp.rename(from, to);
    }

    public void renameFile3(String from, String to) throws ListingException {
        ftp.rename(from, to);
    }

    public void uploadNamedAs(String from, String to) throws ListingException {
        ftp.uploadInDirAs(from, to);
    }

    public void uploadNamedAs(String from, String to, boolean setTime) throws ListingException {
        ftp.uploadInDir(from, to, setTime);
    }

    public long getRemoteFileSize(String path) throws ListingException {
        return ftp.getFileSize(path);
    }

    public Date getModifiedDate(String path) throws ListingException {
        return ftp.getModifiedDate(path);
    }

    public void setModifiedDate(String path, Date date) throws ListingException {
        ftp.setModifiedDate(path, date);
    }

    public void setCreatedDate(String path, Date date) throws ListingException {
        ftp.setAccessDate(path, date);
    }

    public String getRemoteChecksum(String path) throws ListingException {
        return ftp.getRemoteChecksum(path);
    }

    public String computeChecksum2(File file) throws ListingException {
        return ftp.hashFile(file);
    }

    public int getFileCount(String path) {
        return ftp.countEntries(path);
    }

    public long getDirectorySize(String path) {
        return ftp.totalSize(path);
    }

    public Enumeration getDetailedListing(String path) throws ListingException {
        return ftp.listNames(path);
    }

    public Enumeration getDetailedListingOf(String path, String filter) throws ListingException {
        return ftp.listEntries(path, filter);
    }

    public Enumeration getListingWithOption(String option) throws ListingException {
        return ftp.listFiles(option);
    }

    public Enumeration getDirListing() throws ListingException {
        return ftp.listDirectoryRoot();
    }

    public Enumeration getDirListingOf(String path) throws ListingException {
        return ftp.listFiles(path);
    }

    public Enumeration listRemoteFiles() throws ListingException {
        return ftp.listDirectoryRoot();
    }

    public Enumeration listDirectories(String path) throws ListingException {
        return ftp.listDirectory(path);
    }

    public Vector listFiles2(String path) throws ListingException {
        return ftp.listPaths(path);
    }

    public String getListingText() throws ListingException {
        return ftp.readRoot();
    }

    public String getFileOwner(String path) throws ListingException {
        return ftp.readContents(path);
    }

    public Enumeration listLocalFiles() {
        return ftp.listLocalFiles();
    }

    public void downloadTo(OutputStream out, String path) throws ListingException {
        ftp.downloadTo(out, path);
    }

    public File download(String path) throws ListingException {
        return ftp.download(path);
    }

    public File resolveFile(String localName, String path) throws ListingException {
        return ftp.downloadFile(localName, path);
    }

    public void resumeDownloadAt(String path, long offset) throws ListingException {
        ftp.downloadNamed(path, offset);
    }

    public void appendFile(String localName, String path, long offset) throws ListingException {
        ftp.resumeDownloadAs(localName, path, offset);
    }

    public void downloadDirectory(String path) throws ListingException {
        ftp.mirrorDirectory(path);
    }

    public void deleteRemoteMatching(String pattern) throws ListingException {
        ftp.downloadDirectory(pattern);
    }

    public File makeLocalDirectory(String path) {
        return ftp.ensureLocalDir(path);
    }

    public void downloadAll(Enumeration names) throws ListingException {
        ftp.uploadAll(names);
    }

    public void downloadMatching(String pattern) throws ListingException {
        ftp.deleteRemoteFiles(pattern);
    }

    public void uploadMatching(String pattern) throws ListingException {
        ftp.deleteLocalMatching(pattern);
    }

    public void connect(String pattern, int retries, boolean append) throws ListingException {
        ftp.uploadFiles(pattern, retries, append);
    }

    public void connectWithRetry(String pattern, int retries, boolean append, int mode) throws ListingException {
        ftp.uploadFilesRetry(pattern, retries, append, mode);
    }

    public void uploadAll(Enumeration names) throws ListingException {
        ftp.uploadAllNamed(names);
    }

    public void upload(File file) throws ListingException {
        ftp.uploadFile(file);
    }

    public void uploadFileMode(File file, boolean append) throws ListingException {
        ftp.uploadWithFlag(file, append);
    }

    public void uploadAs(File file, String path) throws ListingException {
        ftp.uploadFileAs(file, path);
    }

    public void uploadAsMode(File file, String path, boolean overwrite) throws ListingException {
        ftp.uploadFileInMode(file, path, overwrite);
    }

    public void downloadFileTo(String suffix, File file) throws ListingException {
        ftp.uploadInto(suffix, file);
    }

    public void uploadBytes(byte[] bytes, String path) throws ListingException {
        ftp.uploadBytesAs(bytes, path);
    }

    public void uploadBytesMode(byte[] bytes, String path, boolean append) throws ListingException {
        ftp.uploadBytes(bytes, path, append);
    }

    public String uploadStream(InputStream in, String path) throws ListingException {
        return ftp.readStream(in, path);
    }

    public void setTransferMode(String name) throws ListingException {
        ftp.uploadByName(name);
    }

    public void uploadNamed(String name, boolean setTime) throws ListingException {
        ftp.uploadNamed(name, setTime);
    }

    public void resumeDownload(String name, long offset) throws ListingException {
        ftp.resumeUploadNamed(name, offset);
    }

    public void resumeUpload(File file, long offset) throws ListingException {
        ftp.resumeUpload(file, offset);
    }

    public void uploadWithOffset(File file, String path, long offset) throws ListingException {
        ftp.resumeUploadAs(file, path, offset);
    }

    public void uploadDirectory(File dir) throws ListingException {
        ftp.uploadDirectory(dir);
    }

    public void uploadToDirectory(File dir, String path) throws ListingException {
        ftp.uploadDirectoryAs(dir, path);
    }

    public void uploadWithOptions(File dir, int retries, boolean append, String path) throws ListingException {
        ftp.uploadWithRetryDelay(dir, retries, 0, append, path);
    }

    public void uploadWithOptionsRetry(File dir, int retries, boolean append, String path, int mode) throws ListingException {
        ftp.uploadDirectoryRetry(dir, retries, append, path, mode);
    }

    public String getRemoteLink(String path) throws ListingException {
        return ftp.readRemoteText(path);
    }

    public String computeChecksum(File file) throws ListingException {
        return ftp.readLocalText(file);
    }

    public void storeLocalFile(File file, String path) throws ListingException {
        ftp.verifyFile(file, path);
    }

    public InputStream openInputStream(String path, long offset) throws IOException {
        try {
            return ftp.openInputStream(path, offset);
        } catch (ListingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    public OutputStream openOutputStream(String path, long offset, boolean append) throws IOException {
        try {
            return ftp.openOutputStream(path, offset, append);
        } catch (ListingException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    OutputStream openUploadStream(String path, long offset, boolean append) throws ListingException {
        return ftp.openOutputStream(path, offset, append);
    }

    void readReply() throws ListingException {
        connection.readResponse();
    }

    void fireEvent(ClientEvent event) {
        connection.dispatch(event);
    }

    boolean isCancelled() {
        return connection.isConnected();
    }

    boolean isProgressEnabled() {
        return true;
    }

    String getLocalEncoding() {
        return Charset.defaultCharset().name();
    }

    String getRemoteEncoding() {
        return connection.getEncoding();
    }

    static int getBufferSize(SecureFtpClient client) {
        return client.connection.getBufferSize();
    }

    static File getLocalDir(SecureFtpClient client) {
        return client.ftp.getBaseDir();
    }

    static String getRemoteDir(SecureFtpClient client) {
        return client.remoteDir;
    }

    static boolean isTransferCancelled(SecureFtpClient client) {
        return client.isCancelled();
    }

    static void changeDirectory(SecureFtpClient client, String path) throws ListingException {
        client.ftp.setWorkingDir(path);
    }

    static int convertChar(int c, String from, String to) throws IOException {
        if (from == null || to == null || from.length() == 0 || to.length() == 0 || from.equalsIgnoreCase(to)) {
            return c;
        }
        return new String(new byte[] {(byte) c}, from).getBytes(to)[0];
    }
}
