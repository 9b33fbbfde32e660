package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.Vector;

/**
 * Protocol independent base of the file transfer clients. Declares the general purpose methods and attributes shared by
 * the concrete clients.
 */

public abstract class FileTransferClient {

	/**
	 * default command timeout value
	 */
	protected static final int DEFAULT_TIMEOUT = 30000;

	/**
	 * default debug flag value
	 */
	protected static final boolean DEBUG = false;

	/**
	 * default ftp port value
	 */
	protected static final int FTP_PORT = 21;

	/**
	 * default sftp port value
	 */
	protected static final int SFTP_PORT = 22;

	/**
	 * default file buffer size value
	 */
	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private static final int UNSET = -1;

	private Vector listeners = new Vector(); // Client Event listeners

	protected FtpClient monitor = null;

	protected int timeout = DEFAULT_TIMEOUT;// command timeout value

	protected boolean binaryMode = false;// data transfer method flag

	protected int limit = UNSET;// file transfer rate limit

	protected int bufferSize = DEFAULT_BUFFER_SIZE;// file buffer size

	protected String host = null;// host name/TCP IP address

	protected String homeDirectory = null;

	protected int transferMode = 0;// data transfer type code

	protected String username = null;// user login name

	protected String password = null;// user login password

	protected String account = null;// user account

	protected String serverBanner = null;

	protected volatile boolean connected = false;// connection status flag

	protected String systemType = null;

	protected String clientVersion = null;// client version string

	protected boolean logging = false;// command debug mode flag

	protected PrintStream logStream = System.out;// debug messages output stream

	protected boolean passiveMode = false;// client transfer mode

	protected String encoding = null;// client encoding type

	protected String message = null;

	protected String dataPort = null;// local file of the running transfer

	protected boolean secure = false;

	private static final int DEFAULT_PROXY_PORT = 1080;

	private static final String DEFAULT_PROXY_TYPE = "SOCKS";

	protected String localDirectory = null;

	protected String remoteDirectory = null;;

	protected String proxyHost = null;

	protected int proxyPort = DEFAULT_PROXY_PORT;

	protected String proxyType = DEFAULT_PROXY_TYPE;

	private boolean passiveFallback = false;

	private boolean resume = false;

	private TimeZone timeZone = TimeZone.getTimeZone(messages[3]);

	public FileTransferClient() {
	}

	public synchronized void setMonitor(FtpClient paramFtpClient) {
		if (paramFtpClient == null)
			throw new NullPointerException();
		monitor = paramFtpClient;
	}

	public synchronized void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public synchronized TimeZone getTimeZone() {
		return timeZone;
	}

	public synchronized void setResume(boolean resume) {
		this.resume = resume;
	}

	public synchronized boolean isResume() {
		return resume;
	}

	public synchronized boolean isPassiveFallback() {
		return passiveFallback;
	}

	public synchronized void setPassiveFallback(boolean passiveFallback) {
		this.passiveFallback = passiveFallback;
	}

	public synchronized void setSecure(boolean secure) {
		this.secure = secure;
	}

	public synchronized boolean isSecure() {
		return secure;
	}

	/**
	 * Returns the host name or address of the server.
	 * 
	 * @return A String representing the server host.
	 */
	public synchronized String getHost() {
		return host;
	}

	public synchronized String getAccount() {
		return account;
	}

	public synchronized void setPassiveMode(boolean f) {
		passiveMode = f;
	}

	public synchronized boolean isPassiveMode() {
		return passiveMode;
	}

	public synchronized void setAlias(String s) {
		dataPort = s;
	}

	public synchronized void setHost(String host) {
		this.host = host;
	}

	public synchronized void setAccount(String s) {
		account = s;
	}

	/**
	 * Gets the client data transfer mode.
	 * 
	 * @return An integer representing the data transfer mode type.
	 */

	public synchronized int getTransferMode() {
		return transferMode;
	}

	public synchronized void setTransferMode(int i) {
		transferMode = i;
	}

	/**
	 * Returns the client's current username.
	 * 
	 * @return A String representing the client's current username.
	 */
	public synchronized String getUsername() {
		return username;
	}

	public synchronized void setUsername(String s) {
		username = s;
	}

	public abstract void setAsciiMode(boolean flag);

	public abstract boolean isAsciiMode();

	public abstract void setDataEncrypted(boolean dataEncrypted);

	public abstract boolean isDataEncrypted();

	/**
	 * Returns the users password for the client.
	 * 
	 * @return A string representing the users login password for the client.
	 */
	public synchronized String getPassword() {
		return password;
	}

	public synchronized void setPassword(String s) {
		password = s;
	}

	/**
	 * Gets the time, in milliseconds, that the client will wait for various FTP commands to execute. Default is 30 sec.
	 * 
	 * @return An integer representing the command timeout value in milliseconds.
	 */
	public synchronized int getTimeout() {
		return timeout;
	}

	public synchronized void setTimeout(int i) {
		if (i <= 0L)
			i = 0;
		timeout = i;
	}

	public synchronized void setLimit(int i) {
		limit = i;
	}

	public synchronized int getLimit() {
		return limit;
	}

	public synchronized void setBinaryMode(boolean flag) {
		binaryMode = flag;
	}

	public synchronized boolean isBinaryMode(boolean flag) {
		return binaryMode;
	}

	public synchronized String getLastMessage() {
		return getMessage();
	}

	public synchronized void setLastMessage(String s) {
		setMessage(s);
	}

	public abstract void setAutoDetect(boolean f);

	public abstract boolean isAutoDetect();

	/**
	 * Indicates whether the connection to the server has been established.
	 * 
	 * @return A boolean indicating whether the connection to the server has been established.
	 */
	public boolean isConnected() {
		return connected;
	}

	/**
	 * Marks the client as connected to the server.
	 */
	public void markConnected() {
		connected = true;
	}

	/**
	 * Marks the client as disconnected from the server.
	 */
	public void markDisconnected() {
		connected = false;
	}

	/**
	 * Main public methods
	 */
	public abstract void openConnection() throws ListingException;

	public abstract void setDataPort(int paramInt);

	public abstract int getDataPort();

	public abstract void setUseSsl(boolean useSsl);

	public abstract boolean isUseSsl();

	public abstract int getReplyCode();

	public abstract int getStatusCode();

	public abstract void setBlockSize(int blockSize);

	public abstract int getBlockSize();

	public abstract void setRetryCount(int paramInt);

	public abstract void setHostVerification(boolean verify) throws ListingException;

	public abstract void logout() throws ListingException;

	public abstract void login(String paramString1, String paramString2) throws ListingException;

	public abstract void abort();

	public abstract boolean isAborted();

	public abstract String getFileContent(String paramString) throws ListingException;

	public abstract String getFileName(String paramString) throws ListingException;

	public abstract boolean hasFeature(String paramString);

	public abstract String uploadStreamOptions(InputStream localInputStream, String paramString, boolean commit, long progessInterval, long maxBytes, boolean isResume)
			throws ListingException;

	public abstract void downloadStream(OutputStream localOutputStream, String remoteFileName, long resumePos) throws ListingException;

	public abstract InputStream openInputStream(String paramString, long paramLong) throws ListingException;

	public abstract OutputStream openOutputStream(String paramString, boolean paramBoolean, long paramLong) throws ListingException;

	public abstract String uploadStream(InputStream paramInputStream, String paramString) throws ListingException;

	public abstract long getFileSize(String paramString) throws ListingException;

	public abstract Date getModifiedDate(String paramString) throws ListingException;

	public abstract void setModifiedDate(String paramString, Date paramDate) throws ListingException;

	public abstract void setCreatedDate(String paramString, Date paramDate) throws ListingException;

	public abstract void setAccessedDate(String paramString, Date paramDate) throws ListingException;

	public abstract void deleteFile(String paramString) throws ListingException;

	public abstract void renameFile(String paramString1, String paramString2) throws ListingException;

	public abstract Vector listFiles(String paramString) throws ListingException;

	public abstract Vector listDirectories(String paramString) throws ListingException;

	public abstract String getCurrentDirectory() throws ListingException;

	public abstract void changeDirectory(String paramString) throws ListingException;

	public abstract void changeToParentDirectory() throws ListingException;

	public abstract void makeDirectory(String paramString) throws ListingException;

	public abstract void chmodFile(String paramString1, boolean paramBoolean) throws ListingException;

	public synchronized String listFilesAsString(String s) throws ListingException {
		StringBuffer buffer = new StringBuffer();
		Vector vector = listFiles(s);
		for (int i = 0; i < vector.size(); i++) {
			buffer.append(vector.elementAt(i).toString()).append(messages[1]);
		}

		return buffer.toString();
	}

	public abstract FileEntry getFileInfo(String paramString) throws ListingException;

	public abstract Vector listFileInfos(String paramString) throws ListingException;

	public abstract Vector searchFiles(String paramString1, String paramString2) throws ListingException;

	public abstract Vector listRoots() throws ListingException;

	public abstract String getServerType() throws ListingException;

	public abstract String getServerReply() throws ListingException;

	public abstract int getMaxConnections();

	public abstract void setMaxConnections(int i) throws ListingException;

	public abstract boolean isServerReady();

	public abstract void setCompressed(boolean flag);

	/**
	 * Send command to server.
	 * 
	 * @param s
	 *            The command to be sent.
	 */
	public abstract void sendRaw(String s) throws ListingException;

	public abstract String issueCommand(String command) throws ListingException;

	public abstract String sendStatusCommand(String command) throws ListingException;

	public abstract void setFilter(String address) throws ListingException;

	public abstract void setOption(String arg, String value) throws ListingException;

	public abstract String getLastReply();

	public abstract void setSocketTimeout(int paramInt);

	public abstract void setDataTimeout(int paramInt);

	/**
	 * Retrieves the current transfer block size.
	 * 
	 * @return An integer representing the transfer block size (in bytes).
	 */
	public synchronized int getBufferSize() {
		return bufferSize;
	}

	public synchronized void setBufferSize(int i) {
		if (i <= 0)
			throw new IllegalArgumentException(messages[0] + i);

		bufferSize = i;
	}

	public abstract void setKeepAlive(boolean paramBoolean);

	public abstract boolean isKeepAlive();

	public abstract int getKeepAliveInterval();

	/**
	 * Determines whether the logging function is enabled for FTPClient. You can get information associated with the FTP client session by using this function.
	 * 
	 * @return A boolean indicating whether the logging is enabled/disabled.
	 */
	public synchronized boolean isLogging() {
		return logging;
	}

	public synchronized void setLogging(boolean flag) {
		logging = flag;
	}

	public synchronized PrintStream getLogStream() {
		return logStream;
	}

	public synchronized void setLogStream(PrintStream printstream) {
		logStream = printstream;
	}

	public void addListener(ClientEventListener listener) {
		Vector localVector = (Vector) listeners.clone();
		localVector.addElement(listener);
		synchronized (this) {
			listeners = localVector;
		}
	}

	public void removeListener(ClientEventListener listener) {
		Vector localVector = (Vector) listeners.clone();
		localVector.removeElement(listener);
		synchronized (this) {
			listeners = localVector;
		}
	}

	public synchronized Vector getListeners() {
		return listeners;
	}

	public synchronized void setListeners(Vector vector) {
		listeners = vector;
	}

	public synchronized void setSystemType(String s) {
		systemType = s;
	}

	public synchronized void setClientVersion(String s) {
		clientVersion = s;
	}

	protected synchronized void dispatchEvent(ClientEvent event) {
		for (Iterator localIterator = listeners.iterator(); localIterator.hasNext();) {
			Object obj = localIterator.next();
			ClientEventListener listener = (ClientEventListener) obj;
			event.fire(listener);
		}
	}

	protected synchronized boolean hasListeners() {
		return listeners.size() > 0;
	}

	/**
	 * Establishes a Reader for the input from the server using the configured or the default character encoding
	 * 
	 * @param inputstream
	 *            The input stream of the client from which the Reader is to be established.
	 */
	protected synchronized InputStreamReader createReader(InputStream inputstream) throws ListingException {

		try {
			if ((encoding == null) || (encoding.length() <= 0))
				return new InputStreamReader(inputstream);
			return new InputStreamReader(inputstream, encoding);
		} catch (Exception exception) {
			throw new ListingException(exception.getMessage(), exception);

		}

	}

	/**
	 * Establishes a Writer for the output to the server using the configured or the default character encoding.
	 * 
	 * @param outputstream
	 *            The output stream of the client from which the Writer is to be established.
	 */
	protected synchronized OutputStreamWriter createWriter(OutputStream outputstream) throws ListingException {

		try {
			if ((encoding == null) || (encoding.length() <= 0))
				return new OutputStreamWriter(outputstream);
			return new OutputStreamWriter(outputstream, encoding);
		} catch (UnsupportedEncodingException unsupportedencodingexception) {
			throw new ListingException(unsupportedencodingexception.getMessage(), unsupportedencodingexception);

		}

	}

	/**
	 * Prints the user message to the logstream.
	 * 
	 * @param msg
	 *            The message to be logged.
	 */
	protected synchronized void logMessage(String msg) {
		if (!logging)
			return;
		if (msg == null)
			return;
		if (msg.trim().length() == 0)
			return;
		if (msg.startsWith(messages[5])) {
			logStream.println(messages[4]);
			return;
		}

		logStream.println(msg);
	}

	protected void skipBytes(InputStream in, long bytes) throws ListingException {
		try {
			in.skipNBytes(bytes);
		} catch (IOException e) {
			throw new ListingException(e.getMessage(), e);
		}
	}

	protected synchronized void deleteDirectoryRecursive(String path) throws ListingException {
		String oldDir = getCurrentDirectory();
		changeDirectory(path);
		Vector list = listFiles("");
		for (int i = 0; i < list.size(); i++) {
			FileEntry e = (FileEntry) list.elementAt(i);
			String name = e.getName();
			if (!e.isDirectory()) {
				deleteFile(name);
			} else if (!name.equals(".") && !name.equals(messages[2]))
				chmodFile(name, true);
		}

		changeDirectory(oldDir);
		if (!path.equals(".") && !path.equals(messages[2]))
			chmodFile(path, false);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String s) {
		message = s;
	}

	public String getEncoding() {
		return encoding;
	}

	public void setEncoding(String s) {
		encoding = s;
	}

	public String getHomeDirectory() {
		return homeDirectory;
	}

	public void setHomeDirectory(String s) {
		homeDirectory = s;
	}

	public void setDirectories(String localDirectory, String remoteDirectory) {
		this.localDirectory = localDirectory;
		this.remoteDirectory = remoteDirectory;
	}

	public String getLocalDirectory() {
		return localDirectory;
	}

	public String getRemoteDirectory() {
		return remoteDirectory;
	}

	public String getProxyHost() {
		return proxyHost;
	}

	public int getProxyPort() {
		return proxyPort;
	}

	public String getProxyType() {
		return proxyType;
	}

	public void setProxy(String proxyHost, int proxyPort) {
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
	}

	public void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	public void resetDefaults() {
		setDirectories(null, null);
		setProxy(null, DEFAULT_PROXY_PORT);
		setProxyType(DEFAULT_PROXY_TYPE);
	}

	public abstract void readLines() throws ListingException;

	private static final String[] messages = { "Invalid buffer size: ", "\n", "..",
			"UTC", "PASS ****", "PASS " };
}
