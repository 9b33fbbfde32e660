/*
 * Wraps a FileTransferClient session and adds file-level operations on top of it: single downloads
 * and uploads with timestamp carry-over, recursive directory mirroring in both directions,
 * resumable transfers, retrying batch transfers that can fan out to worker threads, and CRC checks
 * through the XCRC feature. Three pieces of state tie the methods together: the session, the local
 * base directory (baseDir, resolved lazily to the canonical current directory), and the worker
 * registries for threaded batches. Most compound operations move the remote working directory and
 * baseDir, and they put both back in finally blocks or on their success path. Nested calls depend
 * on that save-then-restore order. Many public methods are synchronized on the instance, so a
 * compound operation holds the monitor for its whole run.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileEnumerator;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LicenseValidator;
import com.elrorio.util.PatternUtils;
import com.elrorio.util.filter.AllMatcher;
import com.elrorio.util.filter.MatcherFactory;
import com.elrorio.util.filter.NameMatcher;
import com.elrorio.util.filter.RegexMatcherFactory;
import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Unchecked warnings are suppressed because the worker lists, groups and path lists are raw
 * Vectors whose elements are cast back to String, File, FileEntry or thread types where they are
 * read.
 */
@SuppressWarnings("unchecked")
public class FtpClient {

    /**
     * Transfer modes for the retrying batch methods: MODE_DEFAULT and MODE_SINGLE both take the
     * sequential path, and any larger value is used as the number of worker threads. useAsciiMode
     * and useBinaryMode also pass MODE_SINGLE and MODE_MULTI to session.setMaxConnections.
     */
    public static final int MODE_DEFAULT = 0;
    public static final int MODE_SINGLE = 1;
    public static final int MODE_MULTI = 2;

    /** empty path */
    public static final String EMPTY_PATH = "";

    /**
     * Compared against lastPathSegment results so that no local subdirectory is created for "..".
     * isDotEntry and isDotFile also use it to keep recursion from climbing to a parent.
     */
    public static final String ROOT_NAME = "..";

    /**
     * Shared by all instances; makeMatcher uses it only when PatternUtils.isPattern accepts the
     * filter text, and otherwise falls back to an AllMatcher.
     */
    private static final MatcherFactory pathFilterFactory = new RegexMatcherFactory();
    /**
     * Local root for every file operation. It stays null until setBaseDir runs or getBaseDir
     * resolves it on first use; several methods swap it temporarily and restore it afterwards.
     */
    private File baseDir = null;
    /**
     * Only stored and returned by setListener/getListener; no other method in this class reads it.
     */
    private FileListParser listener = null;
    /**
     * Every setting and protocol step goes through this object. It is assigned only inside the
     * license-checked constructor branch.
     */
    private FileTransferClient session = null;

    /**
     * Registries for the current threaded batch. uploadBatch fills transferWorkers with
     * MultiFileGetThread instances, and uploadDirectoryBatch fills dirWorkers with
     * MultiFilePutThread instances. Each by-name map links every file path in a worker's group to
     * that worker, so one path can be cancelled with stopWorker or stopNamedWorker. Both pairs are
     * cleared at the start of each batch.
     */
    private Vector transferWorkers = new Vector<>();
    private HashMap<String, MultiFileGetThread> workersByName = new HashMap<>();
    private Vector dirWorkers = new Vector<>();
    private HashMap<String, MultiFilePutThread> dirWorkersByName = new HashMap<>();

    /**
     * Message fragments looked up by index and joined with file names into log lines and exception
     * texts. Index 9 is also the feature name passed to exists() before any CRC check, and index
     * 19 is the command prefix sent to read a remote checksum, so reordering entries changes
     * protocol behaviour and not just wording.
     */
    private static final String[] messages = {
" restored",
"Could not restore the timestamp of ",
" (timestamp not set)",
"Timestamp restored for ",
"Not a directory: ",
" (must be 0 or more)",
"Invalid transfer mode: ",
"rw",
".tmp",
"XCRC",
"CRC check failed",
"Timestamp of ",
" set to ",
" could not be set",
" does not exist",
"Local path ",
"Timestamp of local file ",
" could not be set",
"The server does not support XCRC",
"XCRC ",
"Timestamp of directory "
    };

    /**
     * Creates an FtpClient2 as the session and runs the same license check as every other
     * constructor.
     */
    public FtpClient() {
        this(new FtpClient2());
    }

    /**
     * The license is checked before anything else; an invalid one aborts construction with a
     * RuntimeException carrying the validator's message. The session is stored and registered via
     * setMonitor(this) only on the branch where FlowFlag.value is false.
     */
    public FtpClient(FileTransferClient session) {
        LicenseValidator lv = new LicenseValidator();
        if (!FlowFlag.value) {
            if (!lv.isValid())
                throw new RuntimeException(lv.getErrorMessage());

            this.session = session;
            this.session.setMonitor(this);
        }
    }

    /**
     * Each constructor taking a host or credentials ends up in the four-argument session
     * constructor below, which runs the license check first and then sets the host, username and
     * password. The extra settings are applied after that.
     */
    public FtpClient(String host, String username, String password, int transferMode) {
        this(host, username, password, transferMode, new FtpClient2());
    }

    /**
     * The transfer mode is set only after the chained constructor has filled in the host and
     * credentials.
     */
    public FtpClient(String host, String username, String password, int transferMode, FileTransferClient session) {
        this(host, username, password, session);
        this.session.setTransferMode(transferMode);
    }

    public FtpClient(String host, String username, String password, File baseDir) {
        this(host, username, password, baseDir, new FtpClient2());
    }

    /**
     * The directory is stored directly, without setBaseDir's check that it exists and is a
     * directory.
     */
    public FtpClient(String host, String username, String password, File baseDir,FileTransferClient session) {
        this(host, username, password, session);
        this.baseDir = baseDir;
    }

    /**
     * The filter text goes through setPattern, which forwards it to session.setAccount.
     */
    public FtpClient(String host, String username, String password, String filter) {
        this(host, username, password, new FtpClient2());
        setPattern(filter);
    }

    public FtpClient(String host, String username, String password) {
        this(host, username, password, new FtpClient2());
    }

    public FtpClient(String host, String username, String password, FileTransferClient session) {
        this(session);
        this.session.setHost(host);
        this.session.setUsername(username);
        this.session.setPassword(password);
    }

    /**
     * The setters and getters from here to the transfer methods hold no state of their own. Each
     * forwards to the session method it calls, so what a setting actually does is decided by the
     * FileTransferClient implementation and not by the name of the wrapper.
     */
    public synchronized void setTimeZone(TimeZone remoteServerZone) {
        session.setTimeZone(remoteServerZone);
    }

    public synchronized TimeZone getTimeZone() {
        return session.getTimeZone();
    }

    public synchronized void setPassiveMode(boolean passiveMode) {
        session.setAutoDetect(passiveMode);
    }

    public synchronized boolean isPassiveMode() {
        return session.isAutoDetect();
    }

    /**
     * resumeUploadAs and uploadDirectoryAs use this result as a gate before they set remote
     * timestamps.
     */
    public synchronized boolean isConnected() {
        return session.isPassiveFallback();
    }

    public synchronized void setBinaryFlag(boolean binaryFlag) {
        session.setPassiveFallback(binaryFlag);
    }

    public synchronized void setKeepAlive(boolean keepAlive) {
        session.setSecure(keepAlive);
    }

    public synchronized boolean isLoggedIn(){
        return session.isSecure();
    }


    public void authenticate(String username, String password) {
        session.setDirectories(username, password);
    }

    public void setOption(String option, int value) {
        session.setProxy(option, value);
    }

    public void changeDir(String dir) {
        session.setProxyType(dir);
    }


    public void quit() {
        session.resetDefaults();
    }

    /**
     * Both mode switches go through setMaxConnections, with MODE_SINGLE here and MODE_MULTI in
     * useBinaryMode.
     */
    public synchronized void useAsciiMode() throws ListingException {
        session.setMaxConnections(MODE_SINGLE);
    }

    public synchronized void setSecure(boolean secure) {
        session.setPassiveMode(secure);
    }

    public synchronized void useBinaryMode() throws ListingException {
        session.setMaxConnections(MODE_MULTI);
    }

    public synchronized void setTimeout(int secs) {
        session.setBufferSize(secs);
    }

    public synchronized int getTimeout(){
        return session.getBufferSize();
    }

    public synchronized void setHostname(String hostname) {
        session.setLastMessage(hostname);
    }

    public synchronized String getHostname() {
        return session.getLastMessage();
    }

    public synchronized void setVerbose(boolean verbose) {
        session.setUseSsl(verbose);
    }

    public synchronized boolean isVerbose() {
        return session.isUseSsl();
    }

    /**
     * mirrorDirectory and uploadInto use this value, which is session.isAborted(), as a gate after
     * a transfer.
     */
    public synchronized boolean isAnonymous() {
        return session.isAborted();
    }


    /**
     * The one value is passed to both setBlockSize and setRetryCount. Any exception is printed to
     * standard error and swallowed, so the caller never sees a failure.
     */
    public void setRetryDelay(int delay) {
        try {
            session.setBlockSize(delay);
            session.setRetryCount(delay);
        } catch(Exception e){
            System.err.println(e.getMessage());
        }
    }

    public int getPort() {
        return session.getDataPort();
    }

    public synchronized int getMaxRetries() {
        return session.getStatusCode();
    }

    /**
     * The first argument goes to setBlockSize and the second to setRetryCount, which is the
     * reverse of the parameter order.
     */
    public synchronized void setRetries(int max, int retryDelay) {
        session.setRetryCount(retryDelay);
        session.setBlockSize(max);
    }

    public synchronized int getBufferSize() {
        return session.getBlockSize();
    }

    public synchronized void setRetainTimestamps(boolean retainTimestamps) {
        session.setLogging(retainTimestamps);
    }

    public synchronized boolean isDebug() {
        return session.isLogging();
    }

    public synchronized void setLogStream(PrintStream printStream) {
        session.setLogStream(printStream);
    }

    public synchronized PrintStream getLogStream() {
        return session.getLogStream();
    }

    public synchronized void setWorkingDir(String dir) throws ListingException {
        session.changeDirectory(dir);
    }

    public synchronized String getWorkingDir() throws ListingException {
        return session.getCurrentDirectory();
    }

    /**
     * The enumeration walks the Vector returned by the session for this call, so each call
     * reflects a fresh listing.
     */
    public synchronized Enumeration listFiles(String dir) throws ListingException {
        Vector files = session.listFiles(dir);
        return files.elements();
    }

    /**
     * The recursive helpers call this right after setWorkingDir. The listing they walk is
     * therefore whatever session.listFiles returns for the empty path in the directory just
     * entered.
     */
    public synchronized Enumeration listDirectoryRoot() throws ListingException {
        return listFiles(EMPTY_PATH);
    }

    public synchronized String readContents(String arg) throws ListingException {
        return session.getFileContent(arg);
    }

    public synchronized String readRoot() throws ListingException {
        return readContents(EMPTY_PATH);
    }

    /**
     * Lists the empty path and keeps only entries whose name passes matches2. A filter that
     * PatternUtils does not treat as a pattern gets an AllMatcher instead of a regex matcher. When
     * FlowFlag.value is true, the raw session enumeration is returned unfiltered.
     */
    public synchronized Enumeration listFilteredFiles(String filter) throws ListingException {
        boolean flowFlag = FlowFlag.value;

        NameMatcher f = makeMatcher(filter);

        Vector v = new Vector<>();
        Enumeration e = session.listFiles(EMPTY_PATH).elements();
        while (e.hasMoreElements()) {
            if (flowFlag) return e;
            FileEntry fi = (FileEntry)e.nextElement();
            boolean z = f.matches2(fi.getName());
            if (!flowFlag && z) {
                v.add(fi);
            }
            if (flowFlag) break;
        }
        return v.elements();
    }

    public synchronized void refresh() throws ListingException {
        session.changeToParentDirectory();
    }

    public void setFastMode(boolean fastMode) {
        session.setAsciiMode(fastMode);
    }


    public boolean isEmpty() {
        return session.isConnected();
    }

    public boolean exists(String f) throws ListingException {
        return session.hasFeature(f);
    }

    public Enumeration listAll() throws ListingException {
        return session.listRoots().elements();
    }

    public synchronized void setModifiedDate(String file_name, Date date) throws ListingException {
        session.setModifiedDate(file_name, date);
    }

    public synchronized Date getModifiedDate(String file_name) throws ListingException {
        return session.getModifiedDate(file_name);
    }

    public synchronized void setCreatedDate(String file_name, Date date) throws ListingException {
        session.setCreatedDate(file_name, date);
    }

    public synchronized void setAccessDate(String file_name, Date date) throws ListingException {
        session.setAccessedDate(file_name, date);
    }

    public synchronized long getFileSize(String file_name) throws ListingException {
        return session.getFileSize(file_name);
    }

    public synchronized void setListener(FileListParser listener) {
        this.listener = listener;
    }

    public FileListParser getListener() {
        return this.listener;
    }

    public synchronized void setFilter(String filter) {
        session.setHost(filter);
    }

    public synchronized void setPattern(String pattern) {
        session.setAccount(pattern);
    }

    public synchronized String getServerType() throws ListingException {
        return session.getServerType();
    }

    public synchronized String getRemoteName() {
        return session.getHost();
    }

    public synchronized InputStream openInputStream(String fileName, long startPos) throws ListingException {
        return session.openInputStream(fileName, startPos);
    }

    public synchronized void setBlockSize(int blockSize) {
        session.setLimit(blockSize);
    }

    public synchronized int getMode() {
        return session.getLimit();
    }

    /**
     * Accepts only an existing directory and otherwise throws IllegalArgumentException with "Not a
     * directory: " and the path. A null argument fails earlier, with a NullPointerException from
     * dir.exists().
     */
    public synchronized void setBaseDir(File dir) {
        boolean b = dir.exists();
        if (!FlowFlag.value && b)
            b = dir.isDirectory();
        if (b)
            this.baseDir = dir;
        else
            throw new IllegalArgumentException( messages[ 4 ] + dir.toString() );
    }

    /**
     * On first use, resolveBaseDir sets the base directory to the canonical current directory, so
     * callers of this getter never receive null on the normal path.
     */
    public synchronized File getBaseDir() {
        File result = baseDir;
        if (!FlowFlag.value) {
            if (result == null)
                resolveBaseDir();
            result = baseDir;
        }
        return result;
    }

    /**
     * uploadDirectoryAs casts each element of this enumeration to File and tells files from
     * subdirectories with isFile.
     */
    public synchronized Enumeration listLocalFiles() {
        return new FileEnumerator(getBaseDir().toString(), "", false, true, false);
    }

    public Enumeration listNames(String dir) throws ListingException {
        return session.listFileInfos(dir).elements();
    }

    public Enumeration listEntries(String dir, String filter) throws ListingException {
        return session.searchFiles(dir, filter).elements();
    }

    public FileEntry getEntry(String dir) throws ListingException {
        return session.getFileInfo(dir);
    }

    public synchronized int getEntryCount() {
        return session.getMaxConnections();
    }

    public synchronized Enumeration listDirectory(String dir) throws ListingException {
        return session.listDirectories(dir).elements();
    }

    public synchronized Enumeration listRootDirectories() throws ListingException {
        return listDirectory(EMPTY_PATH);
    }

    public synchronized OutputStream openOutputStream(String fileName, long startPos, boolean append) throws ListingException {
        return session.openOutputStream(fileName, append, startPos);
    }

    public synchronized void setAppend(boolean append) {
        session.setDataEncrypted(append);
    }

    public synchronized boolean isDownloading() {
        return session.isDataEncrypted();
    }

    public void deleteFile(String f) throws ListingException {
        session.deleteFile(f);
    }

    public String getLastReply() {
        return session.getLastReply();
    }

    public synchronized void setIgnoreErrors(boolean ignoreErrors) {
        session.setKeepAlive(ignoreErrors);
    }

    public synchronized boolean isResuming() {
        return session.isKeepAlive();
    }

    public synchronized void setPassword(String password) {
        session.setPassword(password);
    }

    public synchronized String getPassword() {
        return session.getPassword();
    }

    public synchronized void setChunkSize(int chunkSize) {
        session.setTransferMode(chunkSize);
    }

    public synchronized int getFileCount() {
        return session.getTransferMode();
    }

    public void setEncoding(String encoding) {
        session.setEncoding(encoding);
    }
    public String getEncoding() {
        return session.getEncoding();
    }

    public synchronized int getResponseCode() {
        return session.getReplyCode();
    }

    public synchronized String getResponseMessage() throws ListingException {
        return session.getMessage();
    }

    public synchronized void setMaxConnections(int maxConnections) throws ListingException {
        session.setMaxConnections(maxConnections);
    }

    public synchronized void setWindowSize(int windowSize) {
        session.setDataPort(windowSize);
    }

    public synchronized void setRetryCount(int retryCount) {
        session.setRetryCount(retryCount);
    }

    public synchronized int getIdleTime() {
        return session.getKeepAliveInterval();
    }

    public synchronized void setLoggingEnabled(boolean loggingEnabled) {
        session.setBinaryMode(loggingEnabled);
    }

    public synchronized boolean tryLock(boolean wait) {
        return session.isBinaryMode(wait);
    }

    public synchronized void setUsername(String username) {
        session.setUsername(username);
    }

    public synchronized void setSynchronous(boolean isSynch) {
        session.setCompressed(isSynch);
    }

    public synchronized boolean isSecure() {
        return session.isResume();
    }

    public synchronized void setReadOnly(boolean isReadOnly) {
        session.setResume(isReadOnly);
    }

    public synchronized boolean isReady() {
        return session.isServerReady();
    }

    public synchronized String getServerVersion(){
        return session.getUsername();
    }

    public synchronized void setServerName(String serverType) throws ListingException {
        session.setFilter(serverType);
    }

    public synchronized String getRemoteRoot() {
        return session.getLastReply();
    }

    public synchronized void setLogger(ClientEventListener logger) {
        session.addListener(logger);
    }

    public synchronized void rename(String from, String to) throws ListingException {
        session.renameFile(from, to);
    }

    /**
     * The local file is hashed first and then compared with the server's XCRC value. The stream is
     * closed in every case, and an open failure becomes a ListingException.
     */
    public synchronized boolean verifyFile(File file, String hostFileName) throws ListingException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return verifyStream(inputStream, hostFileName);
        } catch (IOException ioe) {
            throw new ListingException(ioe.getMessage(), ioe);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * The same comparison as verifyFile, run on an in-memory copy; nothing needs closing.
     */
    public synchronized boolean verifyBytes(byte[] bytes, String hostFileName) throws ListingException {
        InputStream inputStream = new ByteArrayInputStream(bytes);
        return verifyStream(inputStream, hostFileName);
    }

    public synchronized void abort() throws ListingException {
        session.openConnection();
    }


    public synchronized void setAsync(boolean async) throws ListingException {
        session.setHostVerification(async);
    }

    public synchronized void setPermissions(String file, boolean writable) throws ListingException {
        session.chmodFile(file, writable);
    }

    public synchronized void resetPermissions(String file) throws ListingException {
        setPermissions(file, false);
    }

    public synchronized void setRemoteAlias(String remoteAlias) throws ListingException {
        session.deleteFile(remoteAlias);
    }

    public synchronized void clearSettings() {
        session.abort();
    }

    /**
     * The remote name is set as the session's system type for the duration of the transfer and
     * cleared in finally, so a failed download does not leave it set for the next call. The
     * transfer always starts at offset 0.
     */
    public synchronized void downloadTo(OutputStream outputStream, String remoteFileName) throws ListingException {
        session.setSystemType(remoteFileName);

        try {
            session.downloadStream(outputStream, remoteFileName, 0L);
        } finally {
            session.setSystemType(null);
        }
    }


    /**
     * The local target is resolved under baseDir, and a name whose canonical path leaves it, such
     * as "../x", is rejected before anything is created. Missing parent directories are made, and
     * the output stream replaces any existing file. The remote working directory is remembered so
     * it can be restored if the connection is reopened afterwards.
     */
    public synchronized File downloadFile(String alias, String rf) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        File file = new File(getBaseDir(), alias);
        if (!isInsideBaseDir(file))
            throw new ListingException("Invalid local file name: " + alias);
        ListingException ex = null;
        boolean connected = false;
        ensureParentDir(file);
        OutputStream output = openOutput(file);
        session.setAlias(file.getAbsolutePath());
        String prevDir = session.getCurrentDirectory();
        try {
            downloadTo(output, rf);
        } catch (ListingException e) {
            throw (ex = e);
        }
        finally {
            FileTransferClient client = this.session;
            restore: {
                if (!flowFlag) {
                    client.setAlias(null);
                    closeOutput(output);
                    if (ex != null)
                        break restore;
                    client = this.session;
                }
                connected = client.isAborted();
                if (!flowFlag) {
                    if (!connected) {
                        this.session.openConnection();
                        this.session.markDisconnected();
                        this.session.changeDirectory(prevDir);
                    }
                    connected = isPassiveMode();
                }
                if (!flowFlag) {
                    if (!connected)
                        break restore;
                    connected = this.session.isConnected();
                }
                if (!flowFlag) {
                    if (connected)
                        break restore;
                    // getModifiedDate can throw here, inside finally, and that ListingException
                    // then leaves the method in place of the normal return.
                    connected = file.setLastModified(getModifiedDate(rf).getTime());
                }
                boolean success = connected;
                report: {
                    if (!flowFlag) {
                        if (!success)
                            break report;
                        getLogStream().println( messages[ 16 ] + file.getAbsolutePath() + messages[ 12 ] + new Date(file.lastModified())+"" );
                    }
                    if (!flowFlag)
                        break restore;
                }
                getLogStream().println( messages[ 16 ] + file.getAbsolutePath() + messages[ 17 ] );
            }
        }
        // On failure an empty local file is deleted so no zero-byte placeholder remains, while a
        // partly written file is kept. The original exception is then rethrown.
        if (ex != null) {
            long fileLength = file.length();
            boolean b = fileLength == 0;
            if (!flowFlag && b)
                file.delete();
            throw ex;
        }

        return file;
    }

    /**
     * Uses the same name locally, under baseDir, and on the server.
     */
    public synchronized File download(String alias) throws ListingException {
        return downloadFile(alias, alias);
    }

    /**
     * Enters rf remotely and, unless its last segment is "..", creates the matching local
     * subdirectory and makes it the base directory. For example, "pub/docs/" creates baseDir/docs.
     * Files are downloaded, and subdirectories other than "" and ".." are mirrored by a recursive
     * call, which enters them relative to the current remote directory. The loop ends early
     * whenever session.isConnected() returns true.
     */
    public synchronized void mirrorDirectory(String rf) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        String currDir = getWorkingDir();
        setWorkingDir(rf);
        File prevDir = getBaseDir();
	    try {
            String name = lastPathSegment(rf);
            if (!name.equals(ROOT_NAME))
                setBaseDir(ensureLocalDir(name));
            Enumeration e = listDirectoryRoot();
            do {
                if (!e.hasMoreElements())
                    break;
                Object next = session;
                if (!flowFlag) {
                    if (session.isConnected())
                        break;
                    next = e.nextElement();
                }
                FileEntry file = (FileEntry) next;
                // Entry names containing '/' or the local separator are skipped so a listed name
                // cannot point the download into another directory.
                if (file.getName().indexOf('/') >= 0 || file.getName().indexOf(File.separatorChar) >= 0)
                    continue;
                boolean b = file.isDirectory();
                if (!flowFlag) {
                    if (!b) {
                        download(file.getName());
                        if (!flowFlag)
                            continue;
                    }
                    b = isDotEntry(file);
                }
                if (!b) {
                    mirrorDirectory(file.getName());
                }
            } while (!flowFlag);
        } finally {
            setWorkingDir(currDir);
            setBaseDir(prevDir);
            String fileName = prevDir + File.separator + rf;
            timestamp: {
                try {
                    boolean success = isAborted();
                    if (!flowFlag) {
                        if (success)
                            break timestamp;
                        success = isAnonymous();
                    }
                    if (success) {
                        try {
                            File f = new File(fileName);
                            f.setLastModified(getModifiedDate(rf).getTime());
                            getLogStream().println(messages[3] + f.getAbsolutePath() + messages[0]);
                        } catch (ListingException io) {
                            getLogStream().println(messages[3] + fileName + messages[2]);
                        }
                    }
                } catch (Exception e) {
                    getLogStream().println(messages[1] + fileName + messages[2]);
                }
            }
        }
    }

    /**
     * Runs the sequential retrying fetch with no delay between attempts.
     */
    public synchronized void uploadFiles(String filespec, int maxRetries, boolean appendData) throws ListingException {
        uploadRetryDelay(filespec, maxRetries, 0, appendData);
    }

    public void uploadFilesRetry(String filespec, int maxRetries, boolean appendData, int mode) throws ListingException {
        uploadFilesRetryMode(filespec, maxRetries, 0, appendData, mode);
    }

    /**
     * Modes 0 and 1 go to the sequential uploadRetryDelay. A negative mode throws, for example
     * "Invalid transfer mode: -1 (must be 0 or more)". Any other value becomes the worker count
     * for uploadBatch. The setup enters filespec remotely, creates the local counterpart, gathers
     * every remote file path recursively, and creates local directories for the remote directories
     * that hold no files.
     */
    public synchronized void uploadFilesRetryMode(String filespec, int maxRetries, int retryDelay, boolean appendData, int mode) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        if (!flowFlag && mode == MODE_DEFAULT) {
            uploadRetryDelay(filespec, maxRetries, retryDelay, appendData);
            return;
        }
        else if (!flowFlag && mode == MODE_SINGLE) {
            uploadRetryDelay(filespec, maxRetries, retryDelay, appendData);
            return;
        }
        else if (mode < 0) {
            throw new ListingException(messages[ 6 ]+mode+ messages[ 5 ]);
        }


        int numRetries = 0;
        String originalDir = getWorkingDir();
        setWorkingDir(filespec);
        File baseDir = getBaseDir();
        boolean success = false;
        String localDir = lastPathSegment(filespec);

        if (!localDir.equals(ROOT_NAME)) {
            setBaseDir(ensureLocalDir(localDir));
        }

        Vector files = listPaths(filespec);
        createLocalDirs(collectPaths(filespec), new File(filespec));

        String remoteDirectory = getWorkingDir();
        File localDirectory = getBaseDir();

        // Makes up to maxRetries + 1 attempts; with maxRetries 2 and retryDelay 5 that is three
        // attempts with a 5000 ms pause after each failure. Before a retry, any running workers
        // are cancelled and clearSettings() and abort() are called on the session. The last
        // failure is rethrown as a ListingException carrying only its message.
        while (numRetries <= maxRetries) {
            boolean done = session.isConnected();
            try {
                if (!flowFlag) {
                    if (done) {
                        return;
                    }
                    uploadBatch(remoteDirectory, localDirectory, appendData, files, mode);
                    done = true;
                }
                success = done;
            } catch (Exception e) {
                e.printStackTrace();
                stopWorkers();

                if (numRetries >= maxRetries) {
                    throw new ListingException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException e2) {
                }

                clearSettings();
                abort();
            }

            // The working directory and base directory are restored only on this success path. An
            // early return from the stop check, or a thrown exception, leaves them where the setup
            // moved them.
            if (success) {
                setWorkingDir(originalDir);
                setBaseDir(baseDir);
                if (!flowFlag) {
                    return;
                }
            }
            numRetries++;
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * Deals files round-robin into threadCount groups; 5 files across 2 workers gives group 0
     * files 0, 2 and 4, and group 1 files 1 and 3. Empty groups, which occur when there are more
     * workers than files, get no thread. Each worker is built with the current baseDir field and
     * the remote root, and is registered under every path in its group.
     */
    private void uploadBatch(String remoteDirectory, File localDirectory, boolean appendData, Vector files, int threadCount) throws IOException, ListingException {
        boolean flowFlag = FlowFlag.value;
        transferWorkers.clear();
        workersByName.clear();
	    int numWorkers = threadCount;
        int fileCount = files.size();
        Vector threadGroups = new Vector<>();

        int limit = 0;

        for (int i = 0; (i < numWorkers); ++i) {
            threadGroups.add(new Vector());
            if (flowFlag)
                break;
        }

        int currThread = 0;
        for (int i = 0; (i < fileCount); ++i) {
            if (currThread >= threadGroups.size()) {
                currThread = 0;
            }
            Vector s = (Vector)threadGroups.get(currThread);
            s.add(files.get(i));
            threadGroups.setElementAt(s, currThread++);
        }

        limit = threadGroups.size();

        for (int i = 0; i < limit; ++i)
        {
            Vector group = (Vector)threadGroups.get(i);
            int j = group.size();
            if (j != 0)
            {
                MultiFileGetThread workerThread = new MultiFileGetThread(this, this, group, appendData, remoteDirectory, this.baseDir);
                transferWorkers.add(workerThread);
                for (int k = 0; (k < group.size()); ++k) {
                    workersByName.put(group.get(k).toString(), workerThread);
                    if (flowFlag)
                        break;
                }
            }
            if (flowFlag)
                break;
        }

        for (int i = 0; i < transferWorkers.size(); i++) {
            MultiFileGetThread worker = (MultiFileGetThread) transferWorkers.get(i);
            worker.start();
            if (flowFlag) {
                break;
            }
        }
        // Polls each worker in turn. While a worker is running, the loop sleeps 100 ms and checks
        // the same index again (i--), so it moves on only once that worker has stopped. If
        // isAborted() turns true, every worker is cancelled and the method returns without
        // checking failures.
        for (int i = 0; i < transferWorkers.size(); i++) {
            MultiFileGetThread worker = (MultiFileGetThread) transferWorkers.get(i);
            boolean needWait = isAborted();
            if (!flowFlag) {
                if (needWait) {
                    stopWorkers();
                    return;
                }
                needWait = worker.isRunning();
            }
            if (needWait) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {}
                i--;
            }
            if (flowFlag) {
                break;
            }
        }
        // After all workers have finished, the first failure found in list order is rethrown and
        // the others are discarded.
        for (int i = 0; i < transferWorkers.size(); i++) {
            Exception failure = ((MultiFileGetThread) transferWorkers.get(i)).getFailure();
            if (failure != null) {
                throw new ListingException(failure.getMessage(), failure);
            }
        }
    }

    /**
     * The name must be a path assigned in the latest batch. An unknown name yields null, and the
     * call then fails with a NullPointerException.
     */
    public void stopWorker(String workerName) {
        MultiFileGetThread worker = workersByName.get(workerName);
        worker.abort();
    }

    public void stopWorkers() {
        boolean flowFlag = FlowFlag.value;
        for (int i = 0; i < transferWorkers.size(); i++) {
            MultiFileGetThread worker = (MultiFileGetThread) transferWorkers.get(i);
            worker.cancel();
            if (flowFlag) {
                return;
            }
        }
    }


    /**
     * The sequential counterpart of uploadFilesRetryMode: the same setup, attempt count and delay,
     * but without worker threads or a stack trace. Each attempt hands the same files Vector to
     * uploadFileList, which removes entries as they succeed.
     */
    public synchronized void uploadRetryDelay(String filespec, int maxRetries, int retryDelay, boolean appendData) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        int numRetries = 0;
        String originalDir = getWorkingDir();
        setWorkingDir(filespec);
        File baseDir = getBaseDir();
        boolean success = false;
        String localDir = lastPathSegment(filespec);

        if (!localDir.equals(ROOT_NAME)) {
            setBaseDir(ensureLocalDir(localDir));
        }

        Vector files = listPaths(filespec);

        createLocalDirs(collectPaths(filespec), new File(filespec));

        String remoteDirectory = getWorkingDir();
        File localDirectory = getBaseDir();

        while (numRetries <= maxRetries) {
            boolean done = session.isConnected();
            try {
                if (!flowFlag) {
                    if (done) {
                        return;
                    }
                    uploadFileList(remoteDirectory, localDirectory, appendData, files);
                    done = true;
                }
                success = done;
            } catch (Exception e) {
                if (numRetries >= maxRetries) {
                    throw new ListingException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException e2) {
                }

                clearSettings();
                abort();
            }

            if (success) {
                setWorkingDir(originalDir);
                setBaseDir(baseDir);
                if (!flowFlag) {
                    return;
                }
            }

            numRetries++;
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * Takes paths from the head of the list. Each one is processed with the working directory and
     * baseDir reset to the batch roots, then moved into the path's subdirectory on both sides
     * before the file is downloaded by name. Because a path is removed only after it has been
     * downloaded and checked, a retry continues from the first file that has not yet succeeded.
     */
    private void uploadFileList(String remoteDirectory, File localDirectory, boolean appendData, Vector files) throws IOException, ListingException {
        boolean flowFlag = FlowFlag.value;
        File baseDir = new File(remoteDirectory);
        while (files.size() > 0) {
            Object next = session;
            if (!flowFlag) {
                if (session.isConnected()) {
                    return;
                }
                setWorkingDir(remoteDirectory);
                setBaseDir(localDirectory);
                next = files.elementAt(0);
            }

            String filePath = (String) next;
            File localFile = new File(filePath);

            String relativePath = FileUtils.getRelativePath(baseDir, localFile);
            if (!flowFlag) {
                if (relativePath != null && !relativePath.equals("")) {
                    setWorkingDir(relativePath);
                    setBaseDir(ensureLocalDir(relativePath));
                }

                download(localFile.getName());
            }

            File file = new File(getBaseDir() + "/" + localFile.getName());
            if (!flowFlag) {
                // The CRC check runs only for a non-empty file, when appendData is set and the
                // server reports XCRC. A missing trailing separator is added to the remote
                // directory, so "/pub" becomes "/pub/" + name, and a mismatch aborts the attempt
                // with "CRC check failed".
                if (file.length() > 0 && appendData && exists(messages[ 9 ])) {
                    String remoteDir = getWorkingDir();
                    boolean endsWith = remoteDir.endsWith("/");
                    if (!endsWith) {
                        endsWith = remoteDir.endsWith("\\");
                        if (!endsWith) {
                            remoteDir += "/";
                        }
                    }
                    endsWith = verifyFile(file, remoteDir + localFile.getName());
                    if (!endsWith) {
                        throw new ListingException(messages[10]);
                    }
                }
                files.remove(0);
            }
            if (flowFlag)
                break;
        }
    }

    public void refreshCache() {
        session.markConnected();
    }

    public boolean isAborted(){
        return session.isConnected();
    }

    public synchronized String getFileDetails(String command) throws ListingException {
        return session.issueCommand(command);
    }

    public synchronized String getFileStatus(String fileSpec) throws ListingException {
        return session.sendStatusCommand(fileSpec);
    }

    public synchronized void reconnect() throws ListingException {
        session.openConnection();
    }

    public synchronized void makeDirectory(String directoryName) throws ListingException {
        session.makeDirectory(directoryName);
    }

    /**
     * Strips the current remote path when remoteFile starts with it. For example, current "/home"
     * and "/home/a/b" leave "/a/b", which is walked as the segments "a" and "b". Each segment is
     * entered, or created and then entered if entering fails. The working directory is restored
     * only when every segment succeeds, because a failed create or change propagates from inside
     * the loop.
     */
    public synchronized void uploadPath(String remoteFile) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        String currentPath = getWorkingDir();
        if (flowFlag || remoteFile.indexOf(currentPath) == 0) {
            remoteFile = remoteFile.substring(currentPath.length());
        }

            StringTokenizer st = new StringTokenizer(remoteFile, "/");
            while (st.hasMoreElements()) {
                String nextToken = (String) st.nextElement();

                change: {
                    try {
                        setWorkingDir(nextToken);
                    } catch (ListingException le) {
                        try {
                            makeDirectory(nextToken);
                            setWorkingDir(nextToken);
                            break change;
                        } catch (ListingException e) {
                            throw e;
                        }
                    }
                    if (flowFlag)
                        return;
                }

                if (flowFlag)
                    break;
            }

            setWorkingDir(currentPath);
    }


    /**
     * Resolves the name under baseDir and throws IllegalArgumentException when its canonical path
     * leaves it. Missing ancestors are created first and then the directory itself. The result of
     * mkdir is not checked, so the File is returned even if creation failed.
     */
    public synchronized File ensureLocalDir(String dirName) {
        File dir = new File(getBaseDir(), dirName);
        if (!isInsideBaseDir(dir))
            throw new IllegalArgumentException("Invalid local directory name: " + dirName);
        ensureParentDir(dir);

        File result = dir;
        if (!FlowFlag.value) {
            if (!result.exists()) {
                dir.mkdir();
            }
            result = dir;
        }

        return result;
    }

    /**
     * For every entry whose name matches the filter, directories go to resetPermissions, which
     * calls chmodFile with false. Everything else goes to setRemoteAlias, which calls
     * session.deleteFile. The walk stops early when session.isConnected() returns true.
     */
    public synchronized void downloadDirectory(String filespec) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        NameMatcher f = makeMatcher(filespec);
        Enumeration e = listDirectoryRoot();

        while (e.hasMoreElements()) {
            Object next = session;
            if (!flowFlag) {
                if (session.isConnected()) {
                    return;
                }
                next = e.nextElement();
            }
            FileEntry fi = (FileEntry) next;
            String fileName = fi.getName();
            boolean z = f.matches2(fileName);

            match: {
                if (!flowFlag) {
                    if (!z)
                        break match;
                    z = fi.isDirectory();
                }
                if (z) {
                    resetPermissions(fileName);
                    if (flowFlag) {
                        setRemoteAlias(fileName);
                    }
                } else {
                    setRemoteAlias(fileName);
                }
            }
            if (flowFlag)
                break;
        }
    }

    /**
     * Each element's toString() is passed to download, which uses it as both the local and the
     * remote name.
     */
    public synchronized void uploadAll(Enumeration e) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        while (e.hasMoreElements()) {
            Object next = session;
            if (!flowFlag) {
                if (session.isConnected()) {
                    return;
                }
                next = e.nextElement();
            }
            String file = next.toString();
            if (file != null) {
                download(file);
            }
            if (flowFlag)
                break;
        }
    }

     /**
      * Directories are skipped. Every other entry whose name matches the filter is passed to
      * download under its own name.
      */
     public synchronized void deleteRemoteFiles(String filespec) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        NameMatcher f = makeMatcher(filespec);
        Enumeration e = listDirectoryRoot();

        while (e.hasMoreElements()) {
            Object next = session;
            if (!flowFlag) {
                if (session.isConnected()) {
                    return;
                }
                next = e.nextElement();
            }
            FileEntry fi = (FileEntry) next;
            String fileName = fi.getName();

            boolean z = fi.isDirectory();
            match: {
                if (!flowFlag) {
                    if (z)
                        break match;
                    z = f.matches2(fileName);
                }
                if (z) {
                    download(fileName);
                }
            }
            if (flowFlag)
                break;
        }
    }

    /**
     * Elements must be Strings, and each one is sent from baseDir under the same name through
     * uploadByName.
     */
    public synchronized void uploadAllNamed(Enumeration e) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        while (e.hasMoreElements()) {
            Object next = session;
            if (!flowFlag) {
                if (session.isConnected()) {
                    return;
                }
                next = e.nextElement();
            }
            String file = (String) next;
            if (file != null) {
                uploadByName(file);
            }
            if (flowFlag)
                break;
        }
    }

    /**
     * Walks the immediate children of baseDir and passes every name match to uploadFile, which
     * turns directories into recursive directory uploads. listFiles returns null when baseDir
     * cannot be listed, and the loop then throws a NullPointerException.
     */
    public synchronized void deleteLocalMatching(String filespec) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        NameMatcher f = makeMatcher(filespec);
        File dir = getBaseDir();
        File files[] = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            boolean f3 = session.isConnected();
            if (!flowFlag) {
                if (f3) {
                    return;
                }
                f3 = f.matches2(files[i].getName());
            }

            if (f3) {
                uploadFile(files[i]);
            }
            if (flowFlag)
                break;
        }
    }

    public synchronized String getRemoteTime() throws ListingException {
        return session.getServerReply();
    }

    public synchronized void flush() throws ListingException {
        session.getServerReply();
    }

    public synchronized void removeListener(ClientEventListener listener) {
        session.removeListener(listener);
    }

    public synchronized void setEncodingForSession(String userName, String password) throws ListingException {
        session.renameFile(userName, password);
    }

    public void clearCache() {
        session.markDisconnected();
    }

    public synchronized File downloadNamed(String alias, long startPos) throws ListingException {
        return resumeDownloadAs(alias, alias, startPos);
    }

    /**
     * An offset of 0 falls back to a full downloadFile. Otherwise the bytes from startPos onward
     * are first fetched into a temporary file in baseDir, named from the current millisecond count
     * plus ".tmp". They are then written into the target with a RandomAccessFile opened "rw",
     * which creates the target if it is missing. With startPos 1000 and 500 bytes received, target
     * bytes 1000 to 1499 are overwritten.
     */
    public synchronized File resumeDownloadAs(String alias, String rf, long startPos) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        if (startPos == 0) {
            return downloadFile(alias, rf);
        }

        File file = new File(getBaseDir(), alias);
        if (!isInsideBaseDir(file))
            throw new ListingException("Invalid local file name: " + alias);
        File tmpFile = new File(getBaseDir().getAbsolutePath() + File.separator + System.currentTimeMillis() + messages[ 8 ]);

        FileOutputStream fos = null;
        RandomAccessFile raf = null;
        BufferedInputStream bis = null;
        ListingException failure = null;
        try {
            fos = new FileOutputStream(tmpFile);
            session.setAlias(file.getAbsolutePath());
            session.setSystemType(rf);
            try {
                session.downloadStream(fos, rf, startPos);
            } catch (ListingException E) {
                // what arrived is kept, and the failure reported once it is
                failure = E;
            }
            raf = new RandomAccessFile(file, messages[ 7 ]);
            raf.seek(startPos);
            bis = new BufferedInputStream(new FileInputStream(tmpFile));
            // The received bytes are copied in 30720-byte (30 KiB) chunks; the last read may be
            // shorter, so only counter bytes are written each time.
            byte buffer[] = new byte[30720];
            int counter = -1;
            while ((counter = bis.read(buffer)) != -1) {
                raf.write(buffer, 0, counter);
                if (flowFlag)
                    break;
            }
            if (failure != null)
                throw failure;
        } catch (IOException ioe) {
            throw new ListingException(ioe.getMessage(), ioe);
        } finally {
            session.setAlias(null);
            session.setSystemType(null);
            closeOutput(fos);
            closeStream(bis);
            closeFile(raf);
            tmpFile.delete();
        }

        return file;
    }

    public synchronized void resumeUpload(File file, long startPos) throws ListingException {
        resumeUploadAs(file, file.getName(), startPos);
    }

    /**
     * Sends the local file starting at startPos and passes the full file length. After success,
     * when session.isAborted() is false, the connection is reopened and marked disconnected;
     * unlike uploadFileInMode, the remote directory is not restored. If isConnected() is true and
     * session.isConnected() is false, the remote file gets the local modified time. A failure
     * there is only logged, and the original transfer exception is still rethrown after this
     * block.
     */
    public synchronized void resumeUploadAs(File file, String rf, long startPos) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        InputStream input = openInput(file);
        session.setAlias(file.getAbsolutePath());
        session.setSystemType(rf);
        boolean exceptionThrown = false;
        try {
            session.uploadStreamOptions(input, rf, false, startPos, file.length(), false);
        } catch (ListingException e) {
            exceptionThrown = true;
            throw e;
        } finally {

            session.setAlias(null);
            session.setSystemType(null);
            closeStream(input);

            restore: {
                try {
                    boolean b = exceptionThrown;
                    if (!flowFlag) {
                        if (b)
                            break restore;
                        b = session.isAborted();
                    }
                    if (!flowFlag) {
                        if (!b) {
                            session.openConnection();
                            session.markDisconnected();
                        }
                        b = isConnected();
                    }
                    if (!flowFlag) {
                        if (!b)
                            break restore;
                        b = session.isConnected();
                    }
                    if (!b) {
                        Date date = new Date(file.lastModified());
                        setModifiedDate(rf, date);
                        getLogStream().println(messages[ 11 ] + rf + messages[ 12 ] + date.toString()+"");
                    }
                } catch (ListingException io) {
                    getLogStream().println(messages[ 11 ] + rf + messages[ 13 ]);
                }
            }
        }
    }

    public synchronized void resumeUploadNamed(String alias, long startPos) throws ListingException {
        resumeUploadFrom(alias, alias, startPos);
    }

    public synchronized void resumeUploadFrom(String alias, String rf, long startPos) throws ListingException {
        File file = new File(getBaseDir(), alias);
        resumeUploadAs(file, rf, startPos);
    }

    /**
     * Anything that is not a regular file, including a missing path, is sent to uploadDirectory,
     * which throws for a path that does not exist. The overwrite flag is passed as the session's
     * third upload argument, and the local length as the size.
     */
    public synchronized void uploadFileInMode(File file, String asFile, boolean overwrite) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        if (!flowFlag && !file.isFile()) {
            uploadDirectory(file);
            return;
        }
        InputStream input = openInput(file);
        session.setAlias(file.getAbsolutePath());
        session.setSystemType(asFile);
        boolean finished = false;
        String prevDir = session.getCurrentDirectory();
        try {
            session.uploadStreamOptions(input, asFile, overwrite, 0, file.length(), false);
        } catch (ListingException e) {
            finished = true;
            throw e;
        } finally {
            session.setAlias(null);
            session.setSystemType(null);
            closeStream(input);
            // After success, the session is reopened and returned to prevDir when
            // session.isAborted() is false. If isPassiveFallback() is true and isConnected() is
            // false, the remote modified date is set to the local one. If that fails, the access
            // date is tried instead, and only if both fail is "could not be set" logged.
            restore: {
                try {
                    boolean b = finished;
                    if (!flowFlag) {
                        if (b)
                            break restore;
                        b = session.isAborted();
                    }
                    if (!flowFlag) {
                        if (!b) {
                            session.openConnection();
                            session.markDisconnected();
                            session.changeDirectory(prevDir);
                        }
                        b = session.isPassiveFallback();
                    }
                    if (!flowFlag) {
                        if (!b)
                            break restore;
                        b = session.isConnected();
                    }
                    if (!b) {
                        Date date = new Date(file.lastModified());
                        session.setModifiedDate(asFile, date);
                        session.getLogStream().println(messages[ 11 ] + asFile + messages[ 12 ]  + date.toString() +"");
                    }
                } catch (ListingException io) {
                    try {
                        Date date = new Date(file.lastModified());
                        session.setAccessedDate(asFile, date);
                        session.getLogStream().println(messages[ 11 ] + asFile + messages[ 12 ] + date.toString()+"");
                    } catch (ListingException io2)                  {
                        session.getLogStream().println(messages[ 11 ] + asFile + messages[ 13 ]);
                    }
                }
            }
        }
    }


    /**
     * No local file exists, so the alias stays null. The size is taken from input.available(),
     * which is only the readable byte count at this moment and is -1 if the call throws. The
     * stream is not closed here and remains the caller's.
     */
    public synchronized void uploadStreamMode(InputStream input, String asFile, boolean appendData) throws ListingException {
        session.setAlias(null);
        session.setSystemType(asFile);
        int b = -1;
        try {
            b = input.available();
        } catch (IOException e) {
        }

        try {
            session.uploadStreamOptions(input, asFile, appendData, 0, b, false);
        } finally {
            session.setAlias(null);
            session.setSystemType(null);
        }
    }

    public synchronized void uploadStream(InputStream input, String asFile) throws ListingException {
        uploadStreamMode(input, asFile, false);
    }

    public synchronized void uploadWithFlag(File file, boolean appendData) throws ListingException {
        uploadFileInMode(file, file.getName(), appendData);
    }

    public synchronized void uploadFileAs(File file, String asFile) throws ListingException {
        uploadFileInMode(file, asFile, false);
    }

    public synchronized void uploadFile(File file) throws ListingException {
        uploadWithFlag(file, false);
    }

    /**
     * When asFile is not a pattern, the file is sent under its own name and asFile plays no
     * further part. Otherwise a temporary remote name is built by appending asFile, with a dot
     * inserted unless asFile already starts with one; for report.txt and "tmp" that is
     * "report.txt.tmp". The file goes up under that name, and the target with the file's own name
     * is then passed to setRemoteAlias (session.deleteFile) and the temporary name renamed onto
     * it.
     */
    public synchronized void uploadInto(String asFile, File file) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        String savedTargetFile;

        boolean isPattern = PatternUtils.isPattern(asFile);
        if (!flowFlag) {
            if (!isPattern) {
                uploadWithFlag(file, false);
                return;
            }
            isPattern = asFile.startsWith(".");
        }
        if (isPattern && !flowFlag) {
            savedTargetFile = file.getName() + asFile;
        } else {
            savedTargetFile = file.getName() + "." + asFile;
        }

        String currentDir = getWorkingDir();

        uploadFileAs(file, savedTargetFile);

        boolean isAnonymous = isAnonymous();

        if (!flowFlag) {
            if (!isAnonymous) {
                abort();
                clearCache();
                setWorkingDir(currentDir);
            }
            isAnonymous = session.isConnected();
        }

        if (!isAnonymous) {
            String tempAlias = file.getName();
            try {
                setRemoteAlias(tempAlias);
            } catch (ListingException io) {
            }

            setEncodingForSession(savedTargetFile, tempAlias);
        }
        if (!flowFlag)
            return;
        uploadWithFlag(file, false);
    }

    public synchronized void uploadInDir(String alias, String rf, boolean setModTime) throws ListingException {
        File file = new File(getBaseDir(), alias);
        uploadFileInMode(file, rf, setModTime);
    }

    public synchronized void uploadInDirAs(String alias, String rf) throws ListingException {
        uploadInDir(alias, rf, false);
    }

    public synchronized void uploadNamed(String alias, boolean setModTime) throws ListingException {
        uploadInDir(alias, alias, setModTime);
    }

    public synchronized void uploadByName(String alias) throws ListingException {
        uploadNamed(alias, false);
    }


    /**
     * The byte count is exact here, so the session receives content.length as the size rather than
     * an estimate.
     */
    public synchronized void uploadBytes(byte[] content, String remoteFileName, boolean setModTime) throws ListingException {
        ByteArrayInputStream input = new ByteArrayInputStream(content);
        session.setSystemType(remoteFileName);

        try {
            session.uploadStreamOptions(input, remoteFileName, setModTime, 0, content.length, false);
        } finally {
            session.setSystemType(null);
            closeStream(input);
        }
    }

    public synchronized void uploadBytesAs(byte[] content, String remoteFileName) throws ListingException {
        uploadBytes(content, remoteFileName, false);
    }


    public synchronized void uploadDirectory(File dir) throws ListingException {
        uploadDirectoryAs(dir, null);
    }

    /**
     * Throws "Local path … does not exist" when dir is missing. A remote directory with the same
     * name is then created, ignoring failure because it may already exist, and entered, and dir
     * becomes the base. Files go up through uploadInto with targetFile, and subdirectories other
     * than "" and ".." are handled by recursion. A ListingException from the walk is held until
     * the finally block has restored the directories and stamped the remote directory.
     */
    public synchronized void uploadDirectoryAs(File dir, String targetFile) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        ListingException exception = null;
        String currDir = getWorkingDir();
        if (!flowFlag) {
            if (!dir.exists()) {
                throw new ListingException(messages[ 15 ] + dir.getAbsolutePath() + messages[ 14 ]);
            }
            try {
                makeDirectory(dir.getName());
            } catch (ListingException e) {
            }
        }

        setWorkingDir(dir.getName());
        File prevDir = getBaseDir();
        setBaseDir(dir);
        try {
            Enumeration e = listLocalFiles();

            do {
                if (!e.hasMoreElements()) {
                    break;
                }
                Object next = session;
                if (!flowFlag) {
                    if (session.isConnected()) {
                        break;
                    }
                    next = e.nextElement();
                }
                File file = (File) next;
                boolean b = file.isFile();
                if (!flowFlag) {
                    if (b) {
                        uploadInto(targetFile, file);
                        if (!flowFlag)
                            continue;
                    }
                    b = isDotFile(file);
                }
                if (!b) {
                    uploadDirectoryAs(file, targetFile);
                }
            } while (!flowFlag);
        } catch (ListingException LE) {
            exception = LE;
        } finally {
            setWorkingDir(currDir);
            setBaseDir(prevDir);
            // The remote directory's modified date is set from the local directory's only when
            // isConnected() is true and isAborted() is false. Any failure here is logged as
            // "(timestamp not set)" and does not replace the held exception.
            stamp: {
                try {
                    boolean isConnected = isConnected();
                    if (!flowFlag) {
                        if (!isConnected)
                            break stamp;
                        isConnected = isAborted();
                    }
                    if (!isConnected) {
                        Date date = new Date(dir.lastModified());
                        setModifiedDate(dir.getName(), date);
                        getLogStream().println(messages[20] + dir.getName() + messages[12] + date.toString()+"");
                    }
                } catch (Exception io) {
                    getLogStream().println(messages[20] + dir.getName() + messages[2]);
                }
            }
        }
        if (flowFlag || exception != null) {
            throw exception;
        }
    }

    public synchronized void uploadWithRetry(File fileSpec, int maxRetries, boolean appendData) throws ListingException {
        uploadWithRetryDelay(fileSpec, maxRetries, 0, appendData, null);
    }

    /**
     * Sends a whole local tree. The local path is checked first, then the remote directory is
     * created and entered and the base directory swapped. Every local path is collected, and
     * remote directories are created for the local directories that hold no files. Retries follow
     * the same pattern as uploadRetryDelay, and each attempt reuses the shrinking fileNames list,
     * so paths already sent are not sent again.
     */
    public synchronized void uploadWithRetryDelay(File fileSpec, int maxRetries, int retryDelay, boolean appendData, String localTargetDir) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        int numRetries = 0;
        String originalDir = getWorkingDir();
        boolean success = fileSpec.exists();

        if (!flowFlag) {
            if (!success) {
                throw new ListingException(messages[ 15 ] + fileSpec.getAbsolutePath() + messages[ 14 ]);
            }
            success = false;
        }

        try {
            makeDirectory(fileSpec.getName());
        } catch (ListingException le) {
        }

        setWorkingDir(fileSpec.getName());
        File baseDir = getBaseDir();
        setBaseDir(fileSpec);
        Vector fileNames = FileUtils.listAllPaths(fileSpec);
        String remoteDir = getWorkingDir();
        sendFiles(FileUtils.listEmptyDirectories(fileSpec), fileSpec);

        while (numRetries <= maxRetries) {
            boolean done = session.isConnected();

            try {
                if (!flowFlag) {
                    if (done) {
                        return;
                    }
                    uploadDirectoryEntries(remoteDir, appendData, localTargetDir, fileNames, fileSpec);
                    done = true;
                }
                success = done;
            } catch (Exception e) {
                if (numRetries >= maxRetries) {
                    throw new ListingException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ie) {
                }
                clearSettings();
                abort();
            }

            if (success) {
                setWorkingDir(originalDir);
                setBaseDir(baseDir);
                if (!flowFlag) {
                    return;
                }
            }
            numRetries++;
            if (flowFlag) {
                break;
            }
        }
    }

    public synchronized void uploadDirectoryRetry(File fileSpec, int maxRetries, boolean appendData, String localTargetDir, int mode) throws ListingException {
        uploadDirectoryRetryMode(fileSpec, maxRetries, 0, appendData, localTargetDir, mode);
    }

    /**
     * The threaded variant of uploadWithRetryDelay, with the same mode rules as
     * uploadFilesRetryMode: 0 and 1 go sequential, negative values throw, and larger values set
     * the number of MultiFilePutThread workers. After a failure, the directory workers are
     * cancelled before the delay and the session reset.
     */
    public synchronized void uploadDirectoryRetryMode(File fileSpec, int maxRetries, int retryDelay, boolean appendData, String localTargetDir, int mode) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        if (!flowFlag && mode == MODE_DEFAULT) {
            uploadWithRetryDelay(fileSpec, maxRetries, retryDelay, appendData, localTargetDir);
            return;
        }
        else if (!flowFlag && mode == MODE_SINGLE) {
            uploadWithRetryDelay(fileSpec, maxRetries, retryDelay, appendData, localTargetDir);
            return;
        }
        else if (mode < 0) {
            throw new ListingException(messages[ 6 ]+mode+ messages[ 5 ]);
        }
        int numRetries = 0;
        String originalDir = getWorkingDir();
        boolean success = fileSpec.exists();

        if (!flowFlag) {
            if (!success) {
                throw new ListingException(messages[ 15 ] + fileSpec.getAbsolutePath() + messages[ 14 ]);
            }
            success = false;
        }

        try {
            makeDirectory(fileSpec.getName());
        } catch (ListingException le) {
        }

        setWorkingDir(fileSpec.getName());
        File baseDir = getBaseDir();
        setBaseDir(fileSpec);
        Vector fileNames = FileUtils.listAllPaths(fileSpec);
        String remoteDir = getWorkingDir();
        sendFiles(FileUtils.listEmptyDirectories(fileSpec), fileSpec);

        while (numRetries <= maxRetries) {
            boolean done = session.isConnected();

            try {
                if (!flowFlag) {
                    if (done) {
                        return;
                    }
                    uploadDirectoryBatch(remoteDir, appendData, localTargetDir, fileNames, fileSpec, mode);
                    done = true;
                }
                success = done;
            } catch (Exception e) {
                e.printStackTrace();
                stopDirWorkers();
                if (numRetries >= maxRetries) {
                    throw new ListingException(e.getMessage());
                }
                try {
                    Thread.sleep(retryDelay * 1000);
                } catch (InterruptedException ie) {

                }

                clearSettings();
                abort();
            }

            if (success) {
                setWorkingDir(originalDir);
                setBaseDir(baseDir);
                if (!flowFlag) {
                    return;
                }
            }
            numRetries++;
            if (flowFlag) {
                break;
            }
        }
    }

    /**
     * Round-robin distribution and polling are the same as in uploadBatch. Each MultiFilePutThread
     * also receives the target pattern, the local base directory and the append flag. The first
     * worker failure found is rethrown after every worker has stopped.
     */
    private void uploadDirectoryBatch(String remoteDirectory, boolean appendData, String filespec, Vector fileNames, File baseDirectory, int threadCount) throws ListingException, IOException {
        boolean flowFlag = FlowFlag.value;
        dirWorkers.clear();
        dirWorkersByName.clear();
	    int numWorkers = threadCount;
        int fileCount = fileNames.size();
        Vector threadGroups = new Vector<>();

        int limit = 0;

        for (int i = 0; (i < numWorkers); ++i) {
            threadGroups.add(new Vector());
            if (flowFlag)
                break;
        }

        int currThread = 0;
        for (int i = 0; (i < fileCount); ++i) {
            if (currThread >= threadGroups.size()) {
                currThread = 0;
            }
            Vector s = (Vector) threadGroups.get(currThread);
            s.add(fileNames.get(i));
            threadGroups.setElementAt(s, currThread++);
        }
        limit = threadGroups.size();
        for (int i = 0; i < limit; ++i) {
            Vector group = (Vector)threadGroups.get(i);
            int j = group.size();

            if (j != 0) {
                MultiFilePutThread workerThread = new MultiFilePutThread(this, this, filespec, group, remoteDirectory, baseDirectory, appendData);
                dirWorkers.add(workerThread);
                for (int k = 0; (k < group.size()); ++k) {
                    dirWorkersByName.put(group.get(k).toString(), workerThread);
                    if (flowFlag)
                        break;
                }
            }
            if (flowFlag)
                break;
        }

        for (int i = 0; i < dirWorkers.size(); i++) {
            MultiFilePutThread worker = (MultiFilePutThread) dirWorkers.get(i);
            worker.start();
            if (flowFlag) {
                break;
            }
        }

        for (int i = 0; i < dirWorkers.size(); i++) {
            MultiFilePutThread worker = (MultiFilePutThread) dirWorkers.get(i);

            boolean needWait = isAborted();
            if (!flowFlag) {
                if (needWait) {
                    stopDirWorkers();
                    return;
                }
                needWait = worker.isRunning();
            }

            if (needWait) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {}
                i--;
            }

            if (flowFlag) {
                break;
            }
        }
        for (int i = 0; i < dirWorkers.size(); i++) {
            Exception failure = ((MultiFilePutThread) dirWorkers.get(i)).getFailure();
            if (failure != null) {
                throw new ListingException(failure.getMessage(), failure);
            }
        }
    }

    /**
     * As with stopWorker, a path not assigned in the latest directory batch gives null and a
     * NullPointerException.
     */
    public void stopNamedWorker(String workerName) {
        MultiFilePutThread worker = dirWorkersByName.get(workerName);
        worker.abort();
    }

    public void stopDirWorkers() {
        boolean flowFlag = FlowFlag.value;
        for (int i = 0; i < dirWorkers.size(); i++) {
            MultiFilePutThread worker = (MultiFilePutThread) dirWorkers.get(i);
            worker.cancel();
            if (flowFlag) {
                return;
            }
        }
    }

    /**
     * Each path is handled from the remote root. The relative directory is created and entered
     * segment by segment through ensureRemoteDir, and regular files go up through uploadInto and
     * are optionally CRC-checked as in uploadFileList. Directory paths are simply removed from the
     * list. Paths are removed by value, so a retry sees only those still waiting.
     */
    private void uploadDirectoryEntries(String remoteDirectory, boolean appendData, String filespec, Vector fileNames, File baseDirectory) throws IOException, ListingException {
        boolean flowFlag = FlowFlag.value;
        while (fileNames.size() > 0) {
            Object next = session;
            if (!flowFlag) {
                if (session.isConnected()) {
                    return;
                }
                setWorkingDir(remoteDirectory);
                next = fileNames.elementAt(0);
            }
            String filePath = (String) next;
            File localFile = new File(filePath);
            String relativePath = FileUtils.getRelativePath(baseDirectory, localFile);
            if (!flowFlag && relativePath != null && !relativePath.equals("")) {
                ensureRemoteDir(relativePath);
            }

            if (!flowFlag) {
                if (localFile.isFile()) {
                    uploadInto(filespec, localFile);
                    if (localFile.length() > 0 && appendData && exists(messages[ 9 ])) {
                        String remoteDir = getWorkingDir();
                        boolean endsWith = remoteDir.endsWith("/");
                        if (!endsWith) {
                            endsWith = remoteDir.endsWith("\\");
                            if (!endsWith) {
                                remoteDir += "/";
                            }
                        }
                        endsWith = verifyFile(localFile, remoteDir + localFile.getName());
                        if (!endsWith) {
                            throw new ListingException(messages[10]);
                        }
                    }
                }
                fileNames.remove(filePath);
            }
            if (flowFlag)
                break;
        }
    }


    public synchronized String readRemoteText(String remoteFileName) throws ListingException {
        return readRemoteTextMode(remoteFileName, true);
    }

    /**
     * The name is opened as a local file, not a remote one, and the contents are streamed to the
     * session. When setModTime is true, the file name is used as both the system type and the
     * alias for the transfer.
     */
    public synchronized String readRemoteTextMode(String remoteFileName, boolean setModTime) throws ListingException {
        File localFile = new File(remoteFileName);
        return readLocalTextMode(localFile, setModTime);
    }

    public synchronized String readLocalText(File localFile) throws ListingException {
        return readLocalTextMode(localFile, true);
    }


    public synchronized String readLocalTextMode(File localFile, boolean setModTime) throws ListingException {
        InputStream input = openInput(localFile);
        String arg = setModTime ? localFile.getName() : null;
        return readStream(input, arg);
    }

    /**
     * Returns whatever String session.uploadStream produces. The input stream is always closed and
     * the system type cleared afterwards.
     */
    public synchronized String readStream(InputStream input, String alias) throws ListingException {
        session.setSystemType(alias);
        try {
            return session.uploadStream(input, alias);
        } finally {
            closeStream(input);
            session.setSystemType(null);
        }
    }

    /**
     * Only the names "" and ".." count as dot entries; any other name, including ".", returns
     * false.
     */
    private static boolean isDotEntry(FileEntry e) {
        boolean flowFlag = FlowFlag.value;
        String name = e.getName();

        boolean b = name.equals(EMPTY_PATH);
        if (!flowFlag) {
            if (!b) {
                b = name.equals(ROOT_NAME);
                if (!b) {
                    return false;
                }
            }
            b = true;
        }

        return b;
    }

    private static boolean isDotFile(File e) {
        boolean flowFlag = FlowFlag.value;
        String name = e.getName();

        boolean b = name.equals(EMPTY_PATH);
        if (!flowFlag) {
            if (!b) {
                b = name.equals(ROOT_NAME);
                if (!b) {
                    return false;
                }
            }
            b = true;
        }
        return b;
    }

    /**
     * Trims the input and returns "/" or "." unchanged. One trailing separator is dropped, and
     * then the text after the last '/' is returned, or after the last '\' if there is no '/'. So
     * "pub/docs/" gives "docs", "a\b" gives "b", and " x " gives "x".
     */
    private static String lastPathSegment(String trimEmpty) {
        boolean flowFlag = FlowFlag.value;
        String trim = trimEmpty.trim();
        if (flowFlag || trim.equals("/") || trim.equals(".")) {
            return trim;
        }

        if (trim.endsWith("/") || trim.endsWith("\\")) {
            trim = trim.substring(0, trim.length() - 1);
        }

        if (trim.indexOf("/") != -1) {
            return trim.substring(trim.lastIndexOf("/") + 1);
        }
        if (trim.indexOf("\\") != -1) {
            return trim.substring(trim.lastIndexOf("\\") + 1);
        }

        return trim;
    }

    private static InputStream openInput(File file) throws ListingException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ioe) {
            throw new ListingException(ioe.getMessage(), ioe);
        }
    }

    // true when the remote directory holds nothing but dot entries
    private boolean verifyEntries(FileEntry entry) throws ListingException {
        // Enters the entry by its name relative to the current working directory, lists it, and
        // returns to the saved directory. An empty listing leaves result true, so a directory with
        // no entries at all also counts as empty. An exception while listing skips the return to
        // the saved directory.
        boolean flowFlag = FlowFlag.value;
        boolean result = true;
        String currentDir = getWorkingDir();
        setWorkingDir(entry.getName());

        Enumeration e = listDirectoryRoot();
        while (e.hasMoreElements()) {
            boolean b = isDotEntry((FileEntry) e.nextElement());
            if (flowFlag) {
                return b;
            }
            if (!b) {
                result = false;
                break;
            }
        }
        setWorkingDir(currentDir);
        return result;
    }


    /**
     * FileOutputStream truncates an existing file, so a download opened through this replaces the
     * earlier contents.
     */
    private static OutputStream openOutput(File file) throws ListingException {
        try {
            return new FileOutputStream(file);
        } catch (IOException ioe) {
            throw new ListingException(ioe.getMessage(), ioe);
        }
    }

    // collects the paths of empty remote directories below the working directory
    private Vector collectPaths(String baseDir) throws ListingException {
        // The root gets a trailing '/' unless it already ends in a separator. Files are ignored. A
        // directory whose contents are only dot entries is recorded as root + name; otherwise it
        // is entered and searched with the extended root. With root "pub", an empty "a" and a "b"
        // holding only an empty "c", the result is "pub/a" and "pub/b/c".
        boolean flowFlag = FlowFlag.value;
        Vector result = new Vector<>();
        Enumeration enumeration = listDirectoryRoot();

        String root = baseDir;
        boolean b = root.endsWith("/");

        if (flowFlag || !b) {
            b = root.endsWith("\\");

            if (flowFlag || !b) {
                root += "/";
            }

            if (flowFlag)
                return result;
        }
        while (enumeration.hasMoreElements()) {
            FileEntry entry = (FileEntry) enumeration.nextElement();
            if (!entry.isDirectory() || isDotEntry(entry)) {
                continue;
            }
            if (verifyEntries(entry)) {
                result.add(root + entry.getName());
            } else {
                String currentDir = getWorkingDir();
                setWorkingDir(entry.getName());
                result.addAll(collectPaths(root + entry.getName()));
                setWorkingDir(currentDir);
            }
        }
        return result;
    }


    /**
     * Counts the files below baseDir recursively. A ListingException yields 0, and the working
     * directory may then not have been put back.
     */
    public synchronized int countEntries(String baseDir) {
        int result = 0;
        try {
            String currentDir = getWorkingDir();
            setWorkingDir(baseDir);
            result = listPaths(EMPTY_PATH).size();
            setWorkingDir(currentDir);
            return result;
        } catch (ListingException ignore) {
            return result;
        }
    }

    /**
     * Adds up getFileSize over every path found below baseDir. A failure part way through returns
     * the sum so far without restoring the working directory.
     */
    public synchronized long totalSize(String baseDir) {
        boolean flowFlag = FlowFlag.value;
        long size = 0;
        try {
            String currentDir = getWorkingDir();
            setWorkingDir(baseDir);

            Vector paths = listPaths(EMPTY_PATH);

            for (int i = 0; i < paths.size(); i++) {
                String path = paths.elementAt(i).toString();
                size += getFileSize(path);
                if (flowFlag)
                    return size;
            }
            setWorkingDir(currentDir);

            return size;
        } catch (ListingException ignore) {
        }

        return size;
    }

    /**
     * The root prefix comes from getWorkingDir(), normalised to end in a separator. Files are
     * added as root + name, and non-dot directories are entered, listed recursively and left
     * again. In working directory "/pub" with "a.txt" and a directory "d" holding "b.txt", the
     * result is "/pub/a.txt" followed by d's working-directory path plus "/b.txt".
     */
    public synchronized Vector listPaths(String baseDir) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        Enumeration e = listDirectoryRoot();
        Vector result = new Vector<>();
        String root = getWorkingDir();
        boolean b = root.endsWith("/");

        if (flowFlag || !b) {
            {
                b = root.endsWith("\\");

                if (flowFlag || !b) {
                    root += "/";
                }

                if (flowFlag)
                    return result;
            }

        }

        while (true) {
            if (flowFlag || !e.hasMoreElements()) {
                break;
            }
            FileEntry entry = (FileEntry) e.nextElement();
            boolean b2 = entry.isDirectory();

            if (flowFlag || !b2) {
                result.add(root + entry.getName());
            } else {
                b2 = isDotEntry(entry);

                if (flowFlag || !b2) {
                    String currentDir = getWorkingDir();
                    setWorkingDir(entry.getName());
                    result.addAll(listPaths(root));
                    setWorkingDir(currentDir);
                }
            }

            if (flowFlag)
                break;
        }

        return result;
    }

    /**
     * Walks the tree the same way as listPaths but collects the FileEntry objects of files. On the
     * normal path, directory entries themselves are not added.
     */
    public synchronized Vector<FileEntry> listEntryObjects(String baseDir) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        Enumeration e = listDirectoryRoot();
        Vector result = new Vector<>();
        String root = getWorkingDir();
        boolean b = root.endsWith("/");

        if (flowFlag || !b) {
            {
                b = root.endsWith("\\");

                if (flowFlag || !b) {
                    root += "/";
                }

                if (flowFlag)
                    return result;
            }
        }
        while (true) {
            if (flowFlag || !e.hasMoreElements()) {
                break;
            }
            FileEntry entry = (FileEntry) e.nextElement();
            boolean b2 = entry.isDirectory();
            if (flowFlag || b2) {
                if (flowFlag || !isDotEntry(entry)) {
                    String currentDir = getWorkingDir();
                    setWorkingDir(entry.getName());
                    result.addAll(listEntryObjects(root));
                    setWorkingDir(currentDir);
                    if (flowFlag) {
                        result.add(entry);
                    }
                }
            } else {
                result.add(entry);
            }

            if (flowFlag)
                break;
        }

        return result;
    }

    /**
     * The three close helpers ignore a null argument and swallow any error from close, so they can
     * run in finally blocks without masking the original exception.
     */
    private static void closeStream(InputStream input) {
        if (!FlowFlag.value) {
            if (input == null)
                return;
        }
        try { input.close(); } catch (IOException e) { }
    }

    private static void closeOutput(OutputStream output) {
        if (!FlowFlag.value) {
            if (output == null)
                return;
        }
        try { output.close(); } catch (IOException unused) { }
    }

    private static void closeFile(RandomAccessFile file) {
        if (!FlowFlag.value) {
            if (file == null)
                return;
        }
        try { file.close(); } catch (Exception unused) { }
    }

    /**
     * For each local directory path, the path relative to localDirectory is created remotely below
     * the current root, and the working directory is then returned to the root. Each creation
     * therefore starts from the same place. IOException from the relative-path computation becomes
     * a ListingException without its cause.
     */
    private void sendFiles(Vector files, File localDirectory) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        try {
            Enumeration e = files.elements();

            String root = getWorkingDir();
            boolean b = root.endsWith("/");
            if (flowFlag || !b) {
                {
                    b = root.endsWith("\\");

                    if (flowFlag || !b) {
                        root += "/";
                    }

                    if (flowFlag)
                        return;
                }
            }

            while (true) {
                if (flowFlag || !e.hasMoreElements()) {
                    break;
                }
                String path = (String) e.nextElement();
                File local = new File(path);
                String remotePath = FileUtils.getRelativePath(localDirectory, local, false);

                ensureRemoteDir(remotePath);
                setWorkingDir(root);
            }
        } catch (IOException ioe) {
            throw new ListingException(ioe.getMessage());
        }
    }

    /**
     * Each remote path is made relative to localDirectory and created under baseDir through
     * ensureLocalDir. A null or empty relative path creates nothing.
     */
    private void createLocalDirs(Vector files, File localDirectory) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        Enumeration e = files.elements();

        while (e.hasMoreElements()) {
            {
                String path = (String) e.nextElement();
                File local = new File(path);
                String remotePath = "";
                try {
                    remotePath = FileUtils.getRelativePath(localDirectory, local, false);
                } catch (IOException ex) {
                    throw new ListingException(ex.getMessage());
                }

                dir : {
                    if (!flowFlag) {
                        if (remotePath == null)
                            break dir;
                    }
                    if (!remotePath.equals("")) {
                        ensureLocalDir(remotePath);
                    }
                }
            }
            if (flowFlag)
                break;
        }
    }

    /**
     * Handles the parent first, so "a/b" creates and enters "a", then creates and enters "b". The
     * working directory ends in the deepest segment. Creation failures, such as an existing
     * directory, are ignored, but a failure to enter a segment propagates. Segments are split with
     * java.io.File, so the platform separator decides the split.
     */
    private void ensureRemoteDir(String remotePath) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        File dir = new File(remotePath);
        String parentName = dir.getParent();

        if (!flowFlag) {
            if (parentName != null) {
                ensureRemoteDir(dir.getParent());
            }

            parentName = dir.getName();
        }

        try {
            if (flowFlag || parentName != null) {
                if (!parentName.equals("")) {
                    makeDirectory(parentName);
                }
            }
        } catch (ListingException e) {
        }
        setWorkingDir(parentName);
    }

    /**
     * The checksum covers input.available() bytes and is returned in lower-case hex, so 255
     * becomes "ff". verifyStream compares it case-insensitively with the server's value.
     */
    private String computeHash(InputStream input) throws ListingException {
        try {
            CrcCalculator calculator = new CrcCalculator();
            long checksum = calculator.computeChecksum(input, input.available());
            String hostFileHash = Long.toHexString(checksum);
            return hostFileHash;
        } catch (Exception e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    /**
     * The stream is always closed; open failures are wrapped in a ListingException with their
     * cause.
     */
    public String hashFile(File file) throws ListingException {
        FileInputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
            return computeHash(inputStream);
        } catch (IOException ioe) {
            throw new ListingException(ioe.getMessage(), ioe);
        } finally {
            IoUtils.closeQuietly(inputStream);
        }
    }

    /**
     * Works only when exists() reports the XCRC feature; otherwise it throws "The server does not
     * support XCRC". If the command fails and the file name contains a space, it is retried with
     * the name in quotes: "XCRC my file.txt" becomes "XCRC \"my file.txt\"". The reply is split on
     * whitespace and its second token is returned. A reply with fewer tokens throws
     * NoSuchElementException, which verifyStream wraps.
     */
    public String getRemoteChecksum(String ftpFileName) throws ListingException {
        boolean flowFlag = FlowFlag.value;
        if (exists(messages[9])) {
            String command = messages[19] + ftpFileName;
            String fileInfo = null;
            {
                try {
                    fileInfo = getFileStatus(command);
                } catch (ListingException le) {
                    int i = command.indexOf(" ");
                    String baseFileName = command.substring(i + 1, command.length());

                    if (flowFlag || baseFileName.indexOf(" ") == -1) {
                        throw le;
                    }

                    String escapedFileName = command.substring(0, i + 1) + "\"" + command.substring(i + 1, command.length()) + "\"";
                    fileInfo = getFileStatus(escapedFileName);
                }
                StringTokenizer st = new StringTokenizer(fileInfo);
                String checksumString = EMPTY_PATH;
                st.nextToken();
                checksumString = st.nextToken();

                return checksumString;
            }
        }
        throw new ListingException(messages[18]);
    }

    /**
     * The local stream is hashed before the remote command is sent. Any failure, including a
     * missing XCRC feature, becomes a ListingException rather than a false result.
     */
    private boolean verifyStream(InputStream input, String hostFileName) throws ListingException {
        try {
            String fileHash = computeHash(input);
            String hostFileHash = getRemoteChecksum(hostFileName);
            return fileHash.equalsIgnoreCase(hostFileHash);
        } catch (Exception io) {
            throw new ListingException(io.getMessage(), io);
        }
    }

    /**
     * Compares canonical paths so "..", "." and symbolic links are resolved first. With base
     * "/data", "/data/x" passes, while "/data2/x" fails because the prefix includes the separator
     * and "/data/../etc" fails because it resolves to "/etc". An IOException counts as outside,
     * which makes callers reject the name.
     */
    private boolean isInsideBaseDir(File file) {
        try {
            String base = new File(getBaseDir(), "").getCanonicalPath();
            String path = file.getCanonicalPath();
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return path.equals(base) || path.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Recursion creates missing ancestors from the top down before each mkdir; results of mkdir
     * are not checked.
     */
    private void ensureParentDir(File file) {
        boolean flowFlag = FlowFlag.value;
        String parentDir = file.getParent();
        File dir = new File(parentDir);
        boolean b = dir.exists();
        if (!flowFlag && !b) {
            ensureParentDir(dir);
            dir.mkdir();
        }
    }

    /**
     * new File("") canonicalises to the JVM's current directory. Backslashes become '/', and if
     * canonicalisation fails the base stays the empty path.
     */
    private void resolveBaseDir() {
        synchronized (this) {
            File poNull = new File(EMPTY_PATH);
            String baseDir = EMPTY_PATH;
            try {
                baseDir = poNull.getCanonicalPath().replace('\\', '/');
            } catch (IOException ignore) {
            }
            this.baseDir = new File(baseDir);
        }
    }

    /**
     * A filter that counts as a pattern gets the shared regex factory's matcher; any other text
     * matches through an AllMatcher. Factory errors are wrapped in a ListingException.
     */
    private NameMatcher makeMatcher(String s) throws ListingException {
        try {
            return PatternUtils.isPattern(s) ? pathFilterFactory.createMatcher(s) : new AllMatcher();
        } catch (Exception e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    /**
     * Package-level access to a client's session and its remote-directory creation, for other
     * classes in this package that work on a client's behalf.
     */
    static FileTransferClient sessionOf(FtpClient client) {
        return client.session;
    }

    static void ensureRemoteDirOf(FtpClient client, String localDir) throws ListingException {
        client.ensureRemoteDir(localDir);
    }
}
