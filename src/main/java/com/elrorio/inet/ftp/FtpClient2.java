/*
 * An FTP client that keeps one control channel for commands and replies and a second channel for
 * each file transfer or listing. Connecting opens the control channel, wraps its streams in a
 * reader and writer, reads the greeting, and can then log in, load the feature list, record the
 * working directory and request MODE Z. Each command goes out as one CRLF-terminated line through
 * sendRaw; readLines stores the whole reply in lastResponse, and readReply throws when that reply
 * starts with 4 or 5. Transfers call sendWithRetry, which sets up a passive (PASV/EPSV) or active
 * (PORT/EPRT) data connection and sends the command. Callers then close the data channel and read
 * the final reply when the first one was preliminary (1xx). Every command needs an open control
 * channel, and the transfer type held in transferMode2 decides whether data is copied raw or with
 * line-ending translation.
 */
package com.elrorio.inet.ftp;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.util.Checks;
import com.elrorio.util.Deadline;
import com.elrorio.util.StringUtils;
import com.elrorio.util.filter.AllMatcher;
import com.elrorio.util.filter.MatcherFactory;
import com.elrorio.util.filter.NameMatcher;
import com.elrorio.util.filter.RegexMatcherFactory;

public class FtpClient2 extends FileTransferClient {

    private static final int BUFFER_SIZE = 4;
    private static final int MAX_LINE_LENGTH = 16;
    private static final String EMPTY_A = "";
    private static final String EMPTY_B = "";
    private static final String EMPTY_C = "";
    private static final String EMPTY_D = "";
    private static final String EMPTY_E = "";
    /**
     * CRLF is the FTP control line ending; copyTranslated also uses it as the network-side line
     * separator for ASCII data.
     */
    private static final String lineSeparator;
    private static final int ZERO = 0;
    /**
     * Used only for MLSD output in searchFiles, whatever parser the login sequence picked for
     * LIST.
     */
    private static final FileListParser DEFAULT_LIST_PARSER;
    /**
     * Builds name matchers from non-empty search patterns in createMatcher.
     */
    private static final MatcherFactory matcherFactory;

    /**
     * True means data connections are set up in passive mode. sendWithRetry sets it to false for
     * good once passive setup fails, so later transfers go straight to active mode.
     */
    private boolean autoConnect = true;
    /**
     * Full text of the last reply, one CRLF after each line, including every line of a multi-line
     * reply. readLines clears it before reading, so it is empty while a read is in progress or
     * after end of stream.
     */
    private String lastResponse = "";
    private int transferMode2 = 2;
    private int bytesTransferred = ZERO;
    /**
     * Lower bound of the local port range used to listen for active data connections.
     * getKeepAliveInterval and getStatusCode also return it.
     */
    private int featureCount = ZERO;
    /**
     * Upper bound of that port range. setRetryCount and setBlockSize keep the lower bound from
     * going above it.
     */
    private int maxTransferSize = ZERO;
    private TransferChannel controlConnection;
    private TransferChannel dataConnection;
    /**
     * Created by setupDataChannel after the control channel connects; closeControl sets it back to
     * null.
     */
    private BufferedReader controlReader;
    private BufferedWriter controlWriter;
    /**
     * Set when a passive connection to the address in the reply failed but the control peer's
     * address worked. Later passive connections go straight to that address until the next connect
     * clears it.
     */
    private String resolvedHost;
    /**
     * Holds the working directory read by PWD, not a reply code. It is passed to the transfer,
     * delete, rename and directory events.
     */
    private String lastReplyCode;
    /**
     * In passive mode, true sends the transfer command after the data connection is open and false
     * sends it before.
     */
    private boolean useHostAddress = true;
    /**
     * A four-part dotted address set by setFilter. When it is non-empty, passive replies use this
     * host with only the port taken from the reply.
     */
    private String serverTimezone = null;
    /**
     * True selects the extended passive command EPSV and its reply parser. detectEncryption may
     * recompute it, and it is cleared when EPSV is refused.
     */
    private boolean passiveFlag = false;
    /**
     * True selects the extended active command EPRT; ensureConnectedNow may recompute it.
     */
    private boolean sslFlag = false;
    /**
     * When true, a failed SIZE before a download stops the download instead of being ignored.
     */
    private boolean passiveMode2 = false;
    private boolean secureMode = false;
    /**
     * Feature lines filled from listRoots after connecting; hasFeature searches them by prefix.
     */
    private Vector features;
    /**
     * When true, the transfer type is chosen from the MIME type of systemType before each upload
     * or download.
     */
    private boolean autoTransferType = false;
    /**
     * Command words and messages, always read by fixed index, so moving an entry changes which
     * command a method sends. Entries that take an argument end with a space, so strings[55] +
     * "a.txt" gives "SIZE a.txt".
     */
    private static final String[] strings;

    static {
        lineSeparator = "\r\n";
        String[] decoded = new String[74];
        decoded[0] = "MODE Z";
        decoded[1] = "LIST";
        decoded[2] = "Invalid PASV reply";
        decoded[3] = "REST ";
        decoded[4] = "RETR ";
        decoded[5] = " ms: ";
        decoded[6] = "EPSV";
        decoded[7] = " (timed out)";
        decoded[8] = "Host name not resolved";
        decoded[9] = "Host name resolved in ";
        decoded[10] = "Maximum port below minimum port";
        decoded[11] = "CWD ";
        decoded[12] = "yyyyMMddHHmmss";
        decoded[13] = "MFMT ";
        decoded[14] = "Invalid IPv4 address";
        decoded[15] = "RMD ";
        decoded[16] = "QUIT";
        decoded[17] = "CDUP";
        decoded[18] = "PASV";
        decoded[19] = "Not connected";
        decoded[20] = "SYST";
        decoded[21] = "PORT ";
        decoded[22] = "EPRT ";
        decoded[23] = "Minimum port above maximum port";
        decoded[24] = "MDTM ";
        decoded[25] = "Invalid date: ";
        decoded[26] = "STOR ";
        decoded[27] = "APPE ";
        decoded[28] = "STOU ";
        decoded[29] = "STOU";
        decoded[30] = "Cannot read the current directory";
        decoded[31] = "PWD";
        decoded[32] = "Invalid transfer type: ";
        decoded[33] = "TYPE I";
        decoded[34] = "TYPE A";
        decoded[35] = "Invalid EPSV reply";
        decoded[36] = "RNTO ";
        decoded[37] = "RNFR ";
        decoded[38] = "MKD ";
        decoded[39] = "MVS";
        decoded[40] = "VMS";
        decoded[41] = "Windows_NT";
        decoded[42] = "UNIX";
        decoded[43] = "|2|";
        decoded[44] = "NLST";
        decoded[45] = "file name";
        decoded[46] = "An IPv6 address needs EPRT";
        decoded[47] = "line.separator";
        decoded[48] = "Invalid PASV reply";
        decoded[49] = "[0-9a-fA-F]";
        decoded[50] = "::ffff:";
        decoded[51] = "::";
        decoded[52] = "::FFFF:";
        decoded[53] = "DELE ";
        decoded[54] = "Invalid size: ";
        decoded[55] = "SIZE ";
        decoded[56] = "|1|";
        decoded[57] = "Cannot open a data connection to ";
        decoded[58] = ", retrying with ";
        decoded[59] = "MFCT ";
        decoded[60] = "text";
        decoded[61] = "Cannot detect the transfer type";
        decoded[62] = "SITE ";
        decoded[63] = " ";
        decoded[64] = "MLSD ";
        decoded[65] = "EPRT";
        decoded[66] = "IPv6 address: ";
        decoded[67] = "NOOP";
        decoded[68] = "Connecting to ";
        decoded[69] = " port ";
        decoded[70] = "ACCT ";
        decoded[71] = "Invalid reply: ";
        decoded[72] = "USER ";
        decoded[73] = "PASS ";
        strings = decoded;
        // The default list parser and the matcher factory are built once and shared by every
        // instance.
        DEFAULT_LIST_PARSER = new FileListingParser();
        matcherFactory = new RegexMatcherFactory();
    }

    // Reverses the XOR masking of the stored string constants.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 103;
                    break;
                case 1:
                    key = 32;
                    break;
                case 2:
                    key = 2;
                    break;
                case 3:
                    key = 127;
                    break;
                default:
                    key = 97;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public FtpClient2(TransferChannel controlConnection, TransferChannel dataConnection) {
        // The inherited transferMode serves as the control port: setHostVerification connects to
        // it and logs it after " port ". 21 is the standard FTP control port.
        transferMode = 21;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
        // Starts empty so hasFeature answers false before any feature list has been loaded.
        features = new Vector();
    }

    /**
     * Socket channels are needed: sendWithRetry, parseIpv4, getLocalPortNumber,
     * getLocalAddressBytes and parseHostTokens cast the channels to SocketTransferChannel.
     */
    public FtpClient2() {
        this(new SocketTransferChannel(), new SocketTransferChannel());
    }

    public String getResponseText() {
        return lastResponse;
    }

    /**
     * Connects and then runs the login sequence, by passing true to setHostVerification.
     */
    @Override
    public synchronized void openConnection() throws ListingException {
        setHostVerification(true);
    }

    /**
     * Despite its name, this method connects. The fallback address is cleared first. A session
     * that still answers NOOP is closed before reconnecting. The greeting is read, followed by a
     * second reply when the first is a 1xx. With a true argument it runs the login sequence in
     * logout. It then loads the features and records the working directory, ignoring any failure
     * there. Finally it either asks for MODE Z or marks the data channel not secure.
     */
    @Override
    public synchronized void setHostVerification(boolean loadfeatures) throws ListingException {
        resolvedHost = null;
        if (isAborted()) {
            abort();
        }
        logMessage(strings[68] + host + strings[69] + transferMode);
        if (proxyHost == null) {
            controlConnection.connect(host, transferMode, timeout, limit, binaryMode);
        } else {
            controlConnection.connectViaProxy(host, transferMode, timeout, binaryMode, limit, proxyHost, proxyPort, localDirectory, remoteDirectory, proxyType);
        }
        dispatchEvent(new MessageEvent2(this, host));
        // Must run before the first readReply, because readLines reads through the reader it
        // creates.
        setupDataChannel();
        readReply();
        if (hasMultilineReply()) {
            readReply();
        }
        if (loadfeatures) {
            // logout holds the login sequence: USER/PASS/ACCT, choice of list parser, then TYPE I.
            logout();
        }
        loadFeatures();
        try {
            lastReplyCode = getCurrentDirectory();
        } catch (Exception e) {
            // the current directory stays unknown
        }
        if (secureMode) {
            restoreConnection();
            return;
        }
        dataConnection.setSecure(false);
    }

    /**
     * If listing fails, features is left empty, so every later hasFeature call returns false and
     * MODE Z, EPRT and EPSV are not requested on the strength of features.
     */
    private void loadFeatures() {
        try {
            features = listRoots();
        } catch (ListingException e) {
            features = new Vector();
        }
    }

    /**
     * Performs the login and setup sequence, not a logout. Credentials are sent first. A list
     * parser is chosen from the SYST reply only when the monitor has none yet. For example, "215
     * UNIX Type: L8" gives the second token "UNIX" and so the Unix parser. Unknown systems, error
     * replies and replies too short to tokenize all fall back to the Unix parser. The sequence
     * ends with TYPE I, which matches the default transferMode2 of 2.
     */
    @Override
    public synchronized void logout() throws ListingException {
        checkServerType();
        FileListParser listener = monitor.getListener();
        if (listener == null) {
            try {
                String serverType = sendStatusCommand(strings[20]);
                StringTokenizer tokenizer = new StringTokenizer(serverType);
                tokenizer.nextToken();
                String server = tokenizer.nextToken();
                if (server.equalsIgnoreCase(strings[42])) {
                    monitor.setListener(new UnixListingParser());
                } else if (server.equalsIgnoreCase(strings[41])) {
                    monitor.setListener(new NtListingParser());
                } else if (server.equalsIgnoreCase(strings[39])) {
                    monitor.setListener(new CookieFileReader());
                } else if (server.equalsIgnoreCase(strings[40])) {
                    monitor.setListener(new ListingParser());
                } else {
                    monitor.setListener(new UnixListingParser());
                }
            } catch (Exception e) {
                monitor.setListener(new UnixListingParser());
            }
        }
        sendAndFlush(strings[33]);
    }

    /**
     * Stores the credentials and runs the same sequence as logout, so the control channel must
     * already be connected.
     */
    @Override
    public synchronized void login(String user, String pass) throws ListingException {
        username = user;
        password = pass;
        logout();
    }

    @Override
    public synchronized void setAsciiMode(boolean auto) {
        autoTransferType = auto;
    }

    @Override
    public synchronized boolean isAsciiMode() {
        return autoTransferType;
    }

    @Override
    public synchronized int getKeepAliveInterval() {
        return featureCount;
    }

    /**
     * The data channel is closed whether or not the control channel is up. QUIT, the disconnect
     * and the LogoutEvent happen only when the control channel is still connected.
     */
    @Override
    public synchronized void abort() {
        if (dataConnection.isConnected()) {
            dataConnection.disconnect();
        }
        if (!controlConnection.isConnected()) {
            return;
        }
        closeControl();
        dispatchEvent(new LogoutEvent(this, host));
    }

    /**
     * Sends NOOP as a liveness probe. It returns true when a reply arrives, including a 5xx reply
     * such as a server that does not know NOOP, because the server still answered. A 4xx reply
     * leaves the session counted as dead, which fires a StatusEvent and returns false. When not
     * connected it returns false without an event.
     */
    @Override
    public synchronized boolean isAborted() {
        boolean connectedNow = controlConnection.isConnected();
        boolean alive = false;
        if (connectedNow) {
            try {
                getServerReply();
                alive = true;
            } catch (ListingException e) {
                if (e.getMessage().startsWith("5")) {
                    alive = true;
                }
            }
        }
        if (connectedNow && !alive) {
            dispatchEvent(new StatusEvent(monitor, host));
        }
        if (!connectedNow) {
            return false;
        }
        return alive;
    }

    /**
     * Sends a raw command without the 4xx/5xx check, so error replies come back as text instead of
     * an exception. After a 1xx reply it reads the next reply, and only that later reply is
     * returned.
     */
    @Override
    public synchronized String issueCommand(String command) throws ListingException {
        sendRaw(command);
        readLines();
        if (hasMultilineReply()) {
            readLines();
        }
        return lastResponse;
    }

    /**
     * Like issueCommand, but an error reply throws, and after a 1xx reply the following reply is
     * checked too.
     */
    @Override
    public synchronized String sendStatusCommand(String command) throws ListingException {
        sendAndFlush(command);
        if (hasMultilineReply()) {
            readReply();
        }
        return lastResponse;
    }

    /**
     * Matching is by prefix after trimming both sides: "EPRT" matches an entry "EPRT |1|2|". With
     * no features loaded the result is false.
     */
    @Override
    public boolean hasFeature(String command) {
        command = command.trim();
        for (int i = 0; i < features.size(); i++) {
            String feature = features.get(i).toString().trim();
            if (feature.startsWith(command)) {
                return true;
            }
        }
        return false;
    }

    /**
     * With no offset this sends APPE when isExistFile is set, otherwise STOR. With an offset it
     * sends REST through sendWithRetry, which opens the data connection, and then sends STOR on
     * the control channel; in that case isExistFile is ignored. A null name fails Checks with the
     * label "file name".
     */
    @Override
    public synchronized OutputStream openOutputStream(String filename, boolean isExistFile, long offset) throws ListingException {
        Checks.requireNotNull(filename, strings[45]);
        if (offset <= 0L) {
            sendWithRetry((isExistFile ? strings[27] : strings[26]) + filename);
        } else {
            sendWithRetry(strings[3] + offset);
            sendAndFlush(strings[26] + filename);
        }
        return new TransferOutputStream(this, dataConnection);
    }

    @Override
    public synchronized String uploadStream(InputStream in, String filename) throws ListingException {
        return uploadStreamOptions(in, filename, false, 0L, 0L, true);
    }

    /**
     * Walks back from the last character until the character before the index is '/', then returns
     * the rest. For example, "/pub/a.txt" gives "a.txt", and a name without '/' comes back whole.
     */
    public synchronized String getFileName(String filename) {
        int i = filename.length() - 1;
        while (i > 0 && filename.charAt(i - 1) != '/') {
            i--;
        }
        return filename.substring(i, filename.length());
    }

    /**
     * Finds the stored name in a STOU reply. It takes the first whitespace token that contains the
     * base name of path; if none does, or path is null, it takes the last token. One trailing '.'
     * is dropped, so "... stored as a1.txt." gives "a1.txt". When the reply is null the result is
     * "".
     */
    private synchronized String extractPathToken(String extractFrom, String path) {
        String serverPath = "";
        if (path != null && extractFrom != null) {
            path = getFileName(path);
            StringTokenizer tokenizer = new StringTokenizer(extractFrom);
            while (tokenizer.hasMoreElements()) {
                String currentPath = (String) tokenizer.nextElement();
                if (currentPath.indexOf(path) != -1) {
                    serverPath = currentPath;
                    break;
                }
            }
            if (serverPath.equals("")) {
                // fall back to the last token of the reply
                StringTokenizer lastTokenizer = new StringTokenizer(extractFrom);
                while (lastTokenizer.hasMoreElements()) {
                    serverPath = (String) lastTokenizer.nextElement();
                }
            }
        } else if (path == null && extractFrom != null) {
            StringTokenizer tokenizer = new StringTokenizer(extractFrom);
            while (tokenizer.hasMoreElements()) {
                serverPath = (String) tokenizer.nextElement();
            }
        }
        if (serverPath.endsWith(".")) {
            serverPath = serverPath.substring(0, serverPath.length() - 1);
        }
        return serverPath;
    }

    /**
     * The input is given to skipBytes with the offset before any command. With returnPath the
     * command is STOU, and the name is taken from the reply then in lastResponse. Otherwise it is
     * APPE or STOR, after REST when the offset is positive. The copy runs in direction 0 (upload),
     * and the returned count is the offset plus the bytes written.
     */
    @Override
    public synchronized String uploadStreamOptions(InputStream in, String filename, boolean isExistFile, long offset, long limit, boolean returnPath) throws ListingException {
        String serverPath = "";
        skipBytes(in, offset);
        if (autoTransferType) {
            applyAsciiMode();
        }
        try {
            if (returnPath) {
                if (filename != null) {
                    sendWithRetry(strings[28] + filename);
                } else {
                    sendWithRetry(strings[29]);
                }
                serverPath = extractPathToken(lastResponse, filename);
            } else if (offset <= 0L) {
                sendWithRetry((isExistFile ? strings[27] : strings[26]) + filename);
            } else {
                sendWithRetry(strings[3] + offset);
                sendAndFlush(strings[26] + filename);
            }
            OutputStream out = dataConnection.getOutputStream();
            long startedAt = System.currentTimeMillis();
            long count = copyStream(in, out, 0, offset, limit);
            long elapsed = System.currentTimeMillis() - startedAt;
            if (filename == null) {
                // With STOU and no local name, the event carries the name the server reported.
                dispatchEvent(new TransferStartEvent(monitor, serverPath, lastReplyCode, "", count, elapsed));
            } else {
                dispatchEvent(new TransferStartEvent(monitor, filename, lastReplyCode, "", count, elapsed));
            }
        } finally {
            // In FTP stream mode, closing the data connection marks the end of the file. That is
            // why it happens before the final reply is read. The finally block also releases the
            // channel when the copy fails.
            dataConnection.disconnect();
            if (hasMultilineReply()) {
                readReply();
            }
        }
        return serverPath;
    }

    /**
     * Sends RETR, after REST through sendWithRetry when the offset is positive, and returns a
     * stream over the data channel without reading the final reply.
     */
    @Override
    public synchronized InputStream openInputStream(String filename, long offset) throws ListingException {
        Checks.requireNotNull(filename, strings[45]);
        if (offset <= 0L) {
            sendWithRetry(strings[4] + filename);
        } else {
            sendWithRetry(strings[3] + offset);
            sendAndFlush(strings[4] + filename);
        }
        return new TransferInputStream(this, dataConnection);
    }

    /**
     * SIZE gives the expected length for progress events. If it fails, the size stays -1 (unknown)
     * unless the setCompressed flag is set, in which case the error propagates. The copy runs in
     * direction 1 (download).
     */
    @Override
    public synchronized void downloadStream(OutputStream out, String filename, long offset) throws ListingException {
        long limit = -1L;
        try {
            limit = getFileSize(filename);
        } catch (ListingException e) {
            if (passiveMode2) {
                throw e;
            }
        }
        if (autoTransferType) {
            applyAsciiMode();
        }
        try {
            if (offset <= 0L) {
                sendWithRetry(strings[4] + filename);
            } else {
                sendWithRetry(strings[3] + offset);
                sendAndFlush(strings[4] + filename);
            }
            InputStream in = dataConnection.getInputStream();
            long startedAt = System.currentTimeMillis();
            long count = copyStream(in, out, 1, offset, limit);
            long elapsed = System.currentTimeMillis() - startedAt;
            dispatchEvent(new FileEntryEvent(monitor, filename, lastReplyCode, "", count, elapsed));
        } finally {
            dataConnection.disconnect();
            if (hasMultilineReply()) {
                readReply();
            }
        }
    }

    /**
     * Reads the second token of the reply: "213 1024" gives 1024. Text that is not a number raises
     * "Invalid size: " plus that text. An error reply throws from readReply before any parsing.
     */
    @Override
    public synchronized long getFileSize(String filename) throws ListingException {
        sendAndFlush(strings[55] + filename);
        StringTokenizer tokenizer = new StringTokenizer(lastResponse);
        tokenizer.nextToken();
        String size = tokenizer.nextToken();
        try {
            return Long.parseLong(size);
        } catch (NumberFormatException e) {
            throw new ListingException(strings[54] + size);
        }
    }

    /**
     * The second reply token is parsed as yyyyMMddHHmmss in the zone from getTimeZone.
     * DateFormat.parse reads only from the start of the text, so anything after the fourteen
     * digits, such as fractional seconds, is ignored.
     */
    @Override
    public synchronized Date getModifiedDate(String filename) throws ListingException {
        sendAndFlush(strings[24] + filename);
        StringTokenizer tokenizer = new StringTokenizer(lastResponse);
        tokenizer.nextToken();
        String datestamp = tokenizer.nextToken();
        SimpleDateFormat format = new SimpleDateFormat(strings[12]);
        format.setTimeZone(getTimeZone());
        try {
            return format.parse(datestamp);
        } catch (ParseException e) {
            throw new ListingException(strings[25] + datestamp);
        }
    }

    /**
     * Sends "MFMT <timestamp> <name>", with the timestamp formatted like MDTM replies in the
     * getTimeZone zone.
     */
    @Override
    public synchronized void setAccessedDate(String filename, Date date) throws ListingException {
        SimpleDateFormat format = new SimpleDateFormat(strings[12]);
        format.setTimeZone(getTimeZone());
        sendAndFlush(strings[13] + format.format(date) + " " + filename);
    }

    /**
     * Sends "MFCT <timestamp> <name>" in the same format and zone.
     */
    @Override
    public synchronized void setCreatedDate(String filename, Date date) throws ListingException {
        SimpleDateFormat format = new SimpleDateFormat(strings[12]);
        format.setTimeZone(getTimeZone());
        sendAndFlush(strings[59] + format.format(date) + " " + filename);
    }

    /**
     * Sends the two-argument form "MDTM <timestamp> <name>", formatted the same way.
     */
    @Override
    public synchronized void setModifiedDate(String filename, Date date) throws ListingException {
        SimpleDateFormat format = new SimpleDateFormat(strings[12]);
        format.setTimeZone(getTimeZone());
        sendAndFlush(strings[24] + format.format(date) + " " + filename);
    }

    @Override
    public synchronized void deleteFile(String filename) throws ListingException {
        sendAndFlush(strings[53] + filename);
        // Only reached when DELE succeeds, because sendAndFlush throws on an error reply.
        dispatchEvent(new ErrorEvent(this, filename, lastReplyCode));
    }

    @Override
    public synchronized void renameFile(String oldname, String newname) throws ListingException {
        // RNFR must come before RNTO; if RNFR is refused, RNTO is never sent and no event fires.
        sendAndFlush(strings[37] + oldname);
        sendAndFlush(strings[36] + newname);
        dispatchEvent(new RenameEvent(this, oldname, newname, lastReplyCode));
    }

    /**
     * Returns the raw LIST output with every line ended by CRLF. A null or empty path sends a bare
     * LIST. The finally block closes the data channel and reads the final reply even when reading
     * fails.
     */
    @Override
    public synchronized String getFileContent(String path) throws ListingException {
        String cmd = strings[1];
        String suffix;
        if (path == null) {
            suffix = "";
        } else if (path.length() > 0) {
            suffix = " " + path;
        } else {
            suffix = "";
        }
        cmd = cmd + suffix;
        StringBuffer buffer = new StringBuffer();
        try {
            sendWithRetry(cmd);
            InputStreamReader reader = createReader(dataConnection.getInputStream());
            BufferedReader reader0 = new BufferedReader(reader);
            String line;
            while ((line = reader0.readLine()) != null) {
                buffer.append(line).append(lineSeparator);
            }
            return buffer.toString();
        } catch (IOException e) {
            throw new ListingException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();
            if (hasMultilineReply()) {
                readReply();
            }
        }
    }

    /**
     * Parses LIST output with the parser the monitor holds, which the login sequence sets from
     * SYST, and reports the entries before returning them.
     */
    @Override
    public synchronized Vector listFiles(String path) throws ListingException {
        String cmd = strings[1];
        String suffix;
        if (path == null) {
            suffix = "";
        } else if (path.length() > 0) {
            suffix = " " + path;
        } else {
            suffix = "";
        }
        cmd = cmd + suffix;
        try {
            sendWithRetry(cmd);
            InputStreamReader reader = createReader(dataConnection.getInputStream());
            BufferedReader reader0 = new BufferedReader(reader);
            FileListParser parser = monitor.getListener();
            Vector result = new Vector();
            Enumeration e = parser.parseEntries(reader0);
            while (e.hasMoreElements()) {
                result.addElement(e.nextElement());
            }
            notifyListing(result);
            return result;
        } catch (IOException e) {
            throw new ListingException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();
            if (hasMultilineReply()) {
                readReply();
            }
        }
    }

    /**
     * Delegates to a FileInfoRequest that works through an adapter around this client.
     */
    @Override
    public FileEntry getFileInfo(String path) throws ListingException {
        FileInfoRequest request = new FileInfoRequest();
        request.setPath(path);
        request.setClient(new ClientAdapter(this));
        return request.execute();
    }

    /**
     * Issues MLSD, sending "MLSD " with nothing after it when path is null. The output is parsed
     * with the shared machine-listing parser and only entries whose names match are kept. The
     * matcher is built before any command, so a bad pattern fails without touching the connection.
     */
    @Override
    public Vector searchFiles(String path, String namePattern) throws ListingException {
        NameMatcher matcher = createMatcher(namePattern);
        try {
            sendWithRetry(strings[64] + (path == null ? "" : path));
            InputStreamReader reader = createReader(dataConnection.getInputStream());
            BufferedReader reader0 = new BufferedReader(reader);
            Vector result = new Vector();
            Enumeration e = DEFAULT_LIST_PARSER.parseEntries(reader0);
            while (e.hasMoreElements()) {
                FileEntry entry = (FileEntry) e.nextElement();
                if (matcher.matches2(entry.getName())) {
                    result.addElement(entry);
                }
            }
            notifyListing(result);
            return result;
        } catch (IOException e) {
            throw new ListingException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();
            if (hasMultilineReply()) {
                readReply();
            }
        }
    }

    /**
     * A null pattern makes createMatcher return an AllMatcher, so every entry is returned.
     */
    @Override
    public Vector listFileInfos(String path) throws ListingException {
        return searchFiles(path, (String) null);
    }

    /**
     * Also fills features during connect, through loadFeatures.
     */
    @Override
    public Vector listRoots() throws ListingException {
        RootListRequest request = new RootListRequest();
        request.setClient(new ClientAdapter(this));
        return new Vector(Arrays.asList(request.execute()));
    }

    /**
     * Sends NLST and returns each output line as a plain String name, not as a parsed entry.
     */
    @Override
    public synchronized Vector listDirectories(String path) throws ListingException {
        String cmd = strings[44];
        String suffix;
        if (path == null) {
            suffix = "";
        } else if (path.length() > 0) {
            suffix = " " + path;
        } else {
            suffix = "";
        }
        cmd = cmd + suffix;
        try {
            sendWithRetry(cmd);
            InputStreamReader reader = createReader(dataConnection.getInputStream());
            BufferedReader reader0 = new BufferedReader(reader);
            Vector result = new Vector();
            String line;
            while ((line = reader0.readLine()) != null) {
                result.addElement(line);
            }
            notifyListing(result);
            return result;
        } catch (IOException e) {
            throw new ListingException(e.getMessage(), e);
        } finally {
            dataConnection.disconnect();
            if (hasMultilineReply()) {
                readReply();
            }
        }
    }

    /**
     * Takes the text between the first and last double quote of the PWD reply: '257 "/pub" is
     * current' gives /pub. Doubled quotes inside the path are not unescaped. A reply with fewer
     * than two quotes makes substring fail, and that failure is wrapped as "Cannot read the
     * current directory".
     */
    @Override
    public synchronized String getCurrentDirectory() throws ListingException {
        sendAndFlush(strings[31]);
        try {
            return lastResponse.substring(lastResponse.indexOf("\"") + 1, lastResponse.lastIndexOf("\""));
        } catch (Exception e) {
            throw new ListingException(strings[30], e);
        }
    }

    /**
     * PWD follows CWD so the stored directory is the path the server reports, not the argument as
     * given.
     */
    @Override
    public synchronized void changeDirectory(String path) throws ListingException {
        sendAndFlush(strings[11] + path);
        lastReplyCode = getCurrentDirectory();
        dispatchEvent(new MessageEvent(this, lastReplyCode));
    }

    @Override
    public synchronized void changeToParentDirectory() throws ListingException {
        sendAndFlush(strings[17]);
        lastReplyCode = getCurrentDirectory();
        dispatchEvent(new MessageEvent(this, lastReplyCode));
    }

    @Override
    public synchronized void setCompressed(boolean nf) {
        passiveMode2 = nf;
    }

    @Override
    public synchronized boolean isServerReady() {
        return passiveMode2;
    }

    @Override
    public synchronized void makeDirectory(String path) throws ListingException {
        sendAndFlush(strings[38] + path);
        dispatchEvent(new FileMoveEvent(this, path, lastReplyCode));
    }

    /**
     * Removes a directory: when direct is true it removes the contents with
     * deleteDirectoryRecursive, otherwise it sends RMD for the single directory.
     */
    @Override
    public synchronized void chmodFile(String path, boolean direct) throws ListingException {
        if (direct) {
            deleteDirectoryRecursive(path);
            return;
        }
        sendAndFlush(strings[15] + path);
        dispatchEvent(new FileRenameEvent(this, path, lastReplyCode));
    }

    /**
     * Drops the reply code: "215 UNIX Type: L8" gives "UNIX Type: L8". A reply without a space
     * makes substring throw.
     */
    @Override
    public synchronized String getServerType() throws ListingException {
        sendAndFlush(strings[20]);
        return lastResponse.substring(lastResponse.indexOf(" ")).trim();
    }

    @Override
    public synchronized String getServerReply() throws ListingException {
        sendAndFlush(strings[67]);
        return lastResponse;
    }

    /**
     * Reports the transfer type code (1 ASCII, 2 binary, 0 unset). While automatic selection is on
     * it reports 0.
     */
    @Override
    public synchronized int getMaxConnections() {
        if (autoTransferType) {
            return 0;
        }
        return transferMode2;
    }

    /**
     * Turns on EPSV and the extended passive reply parser.
     */
    @Override
    public synchronized void setKeepAlive(boolean keepAlive) {
        passiveFlag = keepAlive;
    }

    @Override
    public synchronized boolean isKeepAlive() {
        return passiveFlag;
    }

    @Override
    public synchronized boolean isPassiveMode() {
        return sslFlag;
    }

    /**
     * Turns on EPRT for active data connections.
     */
    @Override
    public synchronized void setPassiveMode(boolean passive) {
        sslFlag = passive;
    }

    /**
     * 0 records "no type" without sending a command. 1 sends TYPE A and 2 sends TYPE I, each
     * skipped when already current. Any other value throws and leaves the state as it was. A
     * failed TYPE command throws before the field changes. Both 0 and 1 make copyStream use the
     * translating copy.
     */
    @Override
    public synchronized void setMaxConnections(int connections) throws ListingException {
        switch (connections) {
            case 0:
                break;
            case 1:
                if (transferMode2 != 1) {
                    sendAndFlush(strings[34]);
                }
                break;
            case 2:
                if (transferMode2 != 2) {
                    sendAndFlush(strings[33]);
                }
                break;
            default:
                throw new ListingException(strings[32] + connections);
        }
        transferMode2 = connections;
    }

    /**
     * Looks up the MIME type of systemType by name through MimetypesFileTypeMap. A primary type of
     * "text" switches binary to ASCII; anything else switches to binary unless binary is already
     * set. A stored 0 stays 0 for text. Parse or command failures become "Cannot detect the
     * transfer type".
     */
    private synchronized void applyAsciiMode() throws ListingException {
        String contentType = new MimetypesFileTypeMap().getContentType(systemType);
        try {
            boolean isTextType = new MimeType(contentType).getPrimaryType().equals(strings[60]);
            if (isTextType) {
                if (transferMode2 == 2) {
                    setMaxConnections(1);
                }
                return;
            }
            if (transferMode2 == 2) {
                return;
            }
            setMaxConnections(2);
        } catch (Exception e) {
            throw new ListingException(strings[61], e);
        }
    }

    @Override
    public synchronized boolean isAutoDetect() {
        return autoConnect;
    }

    @Override
    public synchronized void setAutoDetect(boolean autoDetect) {
        autoConnect = autoDetect;
    }

    /**
     * Only the data channel receives the timeout; the control channel keeps its own.
     */
    @Override
    public synchronized void setSocketTimeout(int seconds) {
        dataConnection.setSocketTimeout(seconds);
    }

    @Override
    public synchronized void setDataTimeout(int seconds) {
        dataConnection.setDataTimeout(seconds);
    }

    /**
     * Accepts any string that splits into exactly four dot-separated tokens, without checking that
     * the parts are numbers. The accepted value replaces the host in later PASV replies.
     */
    @Override
    public synchronized void setFilter(String filter) throws ListingException {
        if (isFourTokenString(filter)) {
            serverTimezone = filter;
            return;
        }
        throw new ListingException(strings[14]);
    }

    @Override
    public synchronized String getLastReply() {
        return serverTimezone;
    }

    /**
     * Read only while connecting, so a change takes effect at the next connect.
     */
    @Override
    public synchronized void setUseSsl(boolean useSsl) {
        secureMode = useSsl;
    }

    @Override
    public synchronized boolean isUseSsl() {
        return secureMode;
    }

    /**
     * Parses the first three characters: "230 Logged in" gives 230. An empty or non-numeric reply
     * gives -1 instead of throwing.
     */
    @Override
    public synchronized int getReplyCode() {
        try {
            return Integer.parseInt(lastResponse.substring(0, 3));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Returns a stored value that nothing else in this class reads.
     */
    @Override
    public synchronized int getDataPort() {
        return bytesTransferred;
    }

    @Override
    public synchronized void setDataEncrypted(boolean encrypted) {
        useHostAddress = encrypted;
    }

    @Override
    public synchronized boolean isDataEncrypted() {
        return useHostAddress;
    }

    @Override
    public synchronized void setDataPort(int port) {
        bytesTransferred = port;
    }

    @Override
    public synchronized int getStatusCode() {
        return featureCount;
    }

    @Override
    public synchronized int getBlockSize() {
        return maxTransferSize;
    }

    /**
     * Sets the lowest listen port, which may not be above the current highest. Both start at 0, so
     * raise the highest first. For example, setBlockSize(6000) and then setRetryCount(5000) works,
     * while the reverse order throws.
     */
    @Override
    public synchronized void setRetryCount(int size) {
        if (size > maxTransferSize) {
            throw new IllegalArgumentException(strings[23]);
        }
        featureCount = size;
    }

    /**
     * Sets the highest listen port, which may not be below the current lowest. To lower both,
     * lower the lowest first.
     */
    @Override
    public synchronized void setBlockSize(int size) {
        if (size < featureCount) {
            throw new IllegalArgumentException(strings[10]);
        }
        maxTransferSize = size;
    }

    /**
     * Sends USER, then PASS unless the server replied 230 (already logged in) or no password is
     * set, then ACCT whenever an account is set. An error reply at any step throws from readReply.
     */
    protected synchronized void checkServerType() throws ListingException {
        sendAndFlush(strings[72] + username);
        int replyCode;
        try {
            replyCode = getReplyCode();
        } catch (Exception e) {
            throw new ListingException(strings[71] + lastResponse);
        }
        if (replyCode != 230 && password != null) {
            sendAndFlush(strings[73] + password);
        }
        if (account == null) {
            return;
        }
        sendAndFlush(strings[70] + account);
    }

    /**
     * Sends "SITE <arg> <value>" with one space between the two arguments.
     */
    @Override
    public synchronized void setOption(String arg, String newServerType) throws ListingException {
        sendAndFlush(strings[62] + arg + strings[63] + newServerType);
    }

    /**
     * QUIT is sent best effort. Its failure is ignored so the socket is still closed and the
     * reader and writer are dropped.
     */
    private void closeControl() {
        try {
            sendAndFlush(strings[16]);
        } catch (Exception e) {
            // the connection is closed regardless
        }
        controlConnection.disconnect();
        controlReader = null;
        controlWriter = null;
    }

    /**
     * The event text shows "PASS ****" instead of the password. The line is flushed right away so
     * the server receives it before the reply is awaited. Write errors become FtpException.
     */
    public void sendRaw(String command) throws ListingException {
        ensureConnected();
        dispatchEvent(new DataEvent(monitor, command.startsWith(strings[73]) ? strings[73] + "****" : command));
        try {
            logMessage(command);
            controlWriter.write(command + lineSeparator);
            controlWriter.flush();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Does not handle a 1xx reply: callers that expect a second reply read it themselves.
     */
    private void sendAndFlush(String command) throws ListingException {
        sendRaw(command);
        readReply();
    }

    /**
     * If the server advertises MODE Z, the command is sent and the data channel is marked secure;
     * otherwise it is marked not secure.
     */
    private void restoreConnection() throws ListingException {
        if (hasFeature(strings[0])) {
            sendRaw(strings[0]);
            readReply();
            dataConnection.setSecure(true);
            return;
        }
        dataConnection.setSecure(false);
    }

    /**
     * The exception message is the full reply text, which isAborted checks for a leading 5.
     */
    private void readReply() throws ListingException {
        readLines();
        if (isErrorReply()) {
            throw new ListingException(lastResponse);
        }
    }

    /**
     * A reply arriving before any command, such as the greeting, is read here too. Leading blank
     * lines are skipped. A line whose fourth character is '-' starts a multi-line reply, which is
     * read up to its closing line. At end of stream the stored reply stays empty, which neither
     * the 1xx check nor the 4xx/5xx check matches.
     */
    @Override
    public void readLines() throws ListingException {
        lastResponse = "";
        StringBuffer buffer = new StringBuffer();
        try {
            String line = controlReader.readLine();
            // skip blank lines in front of the reply
            boolean found = line == null || !line.trim().equals("");
            while (!found) {
                line = controlReader.readLine();
                found = line == null || !line.equals("");
            }
            logMessage(line);
            if (line != null) {
                buffer.append(line).append(lineSeparator);
            }
            if (isMultilineStart(line)) {
                readMultiline(buffer);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        lastResponse = buffer.toString();
        dispatchEvent(new NamedCookieItem(monitor, lastResponse));
    }

    /**
     * Despite its name, this method wraps the control channel's streams, not the data channel.
     * Without a configured encoding it uses the platform default charset. An unknown encoding name
     * fails here, before any reply is read.
     */
    private void setupDataChannel() throws ListingException {
        try {
            InputStream in = controlConnection.getInputStream();
            OutputStream out = controlConnection.getOutputStream();
            if (encoding != null) {
                controlReader = new BufferedReader(new InputStreamReader(in, encoding));
                controlWriter = new BufferedWriter(new OutputStreamWriter(out, encoding));
                return;
            }
            controlReader = new BufferedReader(new InputStreamReader(in));
            controlWriter = new BufferedWriter(new OutputStreamWriter(out));
        } catch (UnsupportedEncodingException e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    /**
     * Direction 0 is upload and 1 is download. Type 2 copies bytes unchanged, and types 1 and 0
     * translate line endings. The result is the starting offset plus the bytes written, so a
     * resumed transfer reports its absolute position.
     */
    private long copyStream(InputStream in, OutputStream out, int direction, long offset, long limit) throws ListingException {
        BufferedInputStream src = new BufferedInputStream(in);
        BufferedOutputStream dest = new BufferedOutputStream(out);
        try {
            if (transferMode2 == 2) {
                return copyBinary(src, dest, direction, offset, limit);
            }
            return copyTranslated(src, dest, direction, offset, limit);
        } catch (IOException e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    private long copyBinary(BufferedInputStream src, BufferedOutputStream dest, int direction, long offset, long limit) throws IOException {
        byte[] bytes = new byte[bufferSize];
        int bytesRead = 0;
        // An empty file may not enter the loop, so it gets one progress event up front.
        if (limit == 0L) {
            dispatchEvent(new DirectoryEvent(monitor, systemType, dataPort, dataPort, direction, offset, bytesRead, limit));
        }
        while ((bytesRead = src.read(bytes)) != -1) {
            // The inherited connected flag stops the copy between reads and returns the position
            // reached so far.
            if (connected) {
                return offset;
            }
            // Each chunk is flushed right away, so the progress event sent next matches what has
            // actually been handed to the stream.
            dest.write(bytes, 0, bytesRead);
            dest.flush();
            offset += (long) bytesRead;
            if (hasListeners()) {
                dispatchEvent(new DirectoryEvent(monitor, systemType, dataPort, dataPort, direction, offset, bytesRead, limit));
            }
        }
        return offset;
    }

    // Copies text data, replacing the source line separator by the target one and converting each other byte between charsets.
    private long copyTranslated(BufferedInputStream src, BufferedOutputStream dest, int direction, long offset, long limit) throws IOException, ListingException {
        // On upload (0) the local line.separator is turned into CRLF; on download CRLF is turned
        // into the local separator.
        String transferType = System.getProperties().getProperty(strings[47]);
        byte[] from;
        byte[] to;
        if (direction == 0) {
            from = transferType.getBytes();
            to = lineSeparator.getBytes();
        } else {
            from = lineSeparator.getBytes();
            to = transferType.getBytes();
        }
        if (limit == 0L) {
            dispatchEvent(new DirectoryEvent(monitor, systemType, dataPort, dataPort, direction, offset, 0L, limit));
        }
        // foundPos counts how many bytes of the separator have matched so far. It carries over
        // between reads, so a separator split across two reads is still found. Download with a
        // local "\n": "a\r\nb" writes a, then \n when the second byte matches, then b.
        int foundPos = 0;
        // Output is held until offset reaches this mark. The mark moves forward only in the
        // listener branch, which limits how often progress events fire.
        long firstWrite = offset + bufferSize;
        byte[] bytes = new byte[bufferSize];
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        while (true) {
            int bytesRead = src.read(bytes);
            if (bytesRead == -1 || connected) {
                break;
            }
            for (int i = 0; i < bytesRead; i++) {
                if (bytes[i] == from[foundPos]) {
                    foundPos++;
                    if (foundPos == from.length) {
                        baos.write(to);
                        // offset counts bytes written after translation: uploading "a\nb" with a
                        // local "\n" counts 4.
                        offset += (long) to.length;
                        foundPos = 0;
                    }
                    continue;
                }
                if (foundPos > 0) {
                    baos.write(from, 0, foundPos);
                    offset += (long) foundPos;
                    foundPos = 0;
                } else if (direction == 0) {
                    // Bytes that are not part of the separator are converted one at a time from
                    // the platform charset to getEncoding on upload, and back on download.
                    bytes[i] = (byte) convertCharacter(bytes[i], java.nio.charset.Charset.defaultCharset().name(), getEncoding());
                } else {
                    bytes[i] = (byte) convertCharacter(bytes[i], getEncoding(), java.nio.charset.Charset.defaultCharset().name());
                }
                baos.write(bytes[i]);
                offset += 1L;
            }
            if (offset < firstWrite) {
                continue;
            }
            byte[] data = baos.toByteArray();
            dest.write(data);
            dest.flush();
            baos.reset();
            if (hasListeners()) {
                dispatchEvent(new DirectoryEvent(monitor, systemType, dataPort, dataPort, direction, offset, data.length, limit));
                firstWrite = offset + bufferSize;
            }
        }
        // Flushes whatever is still below the mark and sends a final progress event with the size
        // of that last piece.
        byte[] finalByteArray = baos.toByteArray();
        if (finalByteArray != null && finalByteArray.length > 0) {
            dest.write(finalByteArray);
            baos.reset();
        }
        dest.flush();
        dispatchEvent(new DirectoryEvent(monitor, systemType, dataPort, direction, offset, finalByteArray.length, limit));
        return offset;
    }

    /**
     * Returns the data channel's stream directly, without sending a command or reading a reply.
     */
    public InputStream getDataInputStream() throws ListingException {
        return dataConnection.getInputStream();
    }

    /**
     * Passive mode: detectEncryption sends EPSV or PASV. If that fails, autoConnect is cleared and
     * the recursive call does the whole job in active mode, so the method returns. The reply gives
     * host and port, and the command goes before or after the connect depending on useHostAddress.
     * Active mode: listen on the port range, announce it with PORT or EPRT, send the command, then
     * wait for the server to connect.
     */
    public void sendWithRetry(String command) throws ListingException {
        if (autoConnect) {
            try {
                detectEncryption();
            } catch (ListingException e) {
                autoConnect = false;
                sendWithRetry(command);
            }
            if (!autoConnect) {
                return;
            }
            String[] tokens = parseReplyTokens(lastResponse);
            // The control peer's address serves as a fallback when the address in the passive
            // reply cannot be reached, for example a private address behind NAT.
            String nativeHost = ((SocketTransferChannel) controlConnection).getSocket().getInetAddress().getHostAddress();
            if (!useHostAddress) {
                sendAndFlush(command);
            }
            try {
                String hostAddress = resolvedHost != null ? resolvedHost : selectHost(tokens);
                if (proxyHost == null) {
                    dataConnection.connect(hostAddress, selectPort(tokens), timeout, limit, binaryMode);
                } else {
                    dataConnection.connectViaProxy(hostAddress, selectPort(tokens), timeout, binaryMode, limit, proxyHost, proxyPort, localDirectory, remoteDirectory, proxyType);
                }
            } catch (Exception e) {
                // If the reply already named the control peer there is nothing else to try, so the
                // error propagates.
                if (nativeHost.equals(selectHost(tokens))) {
                    throw new ListingException(strings[57] + selectHost(tokens), e);
                }
                // retry with the address of the control connection
                resolvedHost = nativeHost;
                logMessage(strings[57] + selectHost(tokens) + strings[58] + nativeHost);
                if (dataConnection.isConnected()) {
                    dataConnection.disconnect();
                }
                dataConnection.connect(nativeHost, selectPort(tokens), timeout, limit, binaryMode);
            }
            if (useHostAddress) {
                sendAndFlush(command);
            }
            return;
        }
        // The listen must start before PORT/EPRT so the announced port is open; accept runs only
        // after the transfer command makes the server connect.
        dataConnection.listen(featureCount, maxTransferSize, timeout);
        ensureConnectedNow();
        sendAndFlush(command);
        dataConnection.accept(timeout, limit);
    }

    /**
     * Builds the announcement from the local address and listen port. When EPRT is on or
     * isResume() holds, the choice is made again: EPRT is kept when the address passes
     * isValidAddress or the server advertises EPRT, in which case the address object decides;
     * otherwise it is turned off.
     */
    private void ensureConnectedNow() throws ListingException {
        DataAddress ap = parseAddressReply();
        if (sslFlag || isResume()) {
            boolean isIpPresent = isValidAddress(ap.getAddress());
            if (isIpPresent) {
                logMessage(strings[66] + ap.getAddress());
            }
            if (isIpPresent || hasFeature(strings[65])) {
                sslFlag = ap.isExtended();
            } else {
                sslFlag = false;
            }
        }
        if (sslFlag) {
            sendExtendedPort(ap.getCommandArgument());
            return;
        }
        setPassiveFlag(ap.getCommandArgument());
    }

    /**
     * The catch passes the exception on unchanged, so a refused EPRT reaches the caller exactly as
     * readReply threw it.
     */
    private void sendExtendedPort(String argument) throws ListingException {
        try {
            sendAndFlush(strings[22] + argument);
        } catch (ListingException e) {
            throw e;
        }
    }

    /**
     * Sends PORT with the comma-separated host bytes and port; a refusal propagates unchanged.
     */
    private void setPassiveFlag(String argument) throws ListingException {
        try {
            sendAndFlush(strings[21] + argument);
        } catch (ListingException e) {
            throw e;
        }
    }

    /**
     * The shape of the announcement depends on the local address length and the EPRT flag. 16
     * bytes without EPRT fails. 16 bytes with EPRT gives the "|2|" hex form. 4 bytes with EPRT
     * gives the "|1|" dotted form, and 4 bytes without it gives the PORT form. Any other length
     * returns null.
     */
    private DataAddress parseAddressReply() throws ListingException {
        DataAddress address = null;
        byte[] addr = getLocalAddressBytes();
        int addrLength = addr.length;
        if (addrLength == 16 && !sslFlag) {
            throw new ListingException(strings[46]);
        }
        if (addrLength == 16 && sslFlag) {
            return sendPassive(addr);
        }
        if (addrLength == 4 && sslFlag) {
            return parseIpv6(addr);
        }
        if (addrLength != 4) {
            return address;
        }
        address = parseIpv4(addr);
        return address;
    }

    /**
     * Each byte is masked with 0xff because Java bytes are signed, so -64 becomes 192. The port is
     * split into high and low bytes: 5001 gives 19 and 137, since 19*256+137 is 5001.
     */
    private DataAddress parseIpv4(byte[] addr) {
        String hostPart = "";
        for (int i = 0; i < addr.length; i++) {
            hostPart = hostPart + (addr[i] & 0xff) + ",";
        }
        int port = ((SocketTransferChannel) dataConnection).getServerSocket().getLocalPort();
        return new DataAddress(this, hostPart, hostPart + Integer.toString(port >> 8 & 0xff) + "," + Integer.toString(port & 0xff));
    }

    /**
     * Builds the EPRT argument for an IPv4 address: protocol 1, the dotted address and the port,
     * each field closed by '|'.
     */
    private DataAddress parseIpv6(byte[] addr) {
        String part = "";
        for (int i = 0; i < addr.length; i++) {
            part = part + (addr[i] & 0xff) + ".";
        }
        String connHostStr = part.substring(0, part.length() - 1);
        return new DataAddress(this, connHostStr, strings[56] + connHostStr + "|" + getLocalPortNumber() + "|");
    }

    /**
     * Each pair of bytes becomes one group of four hex digits. Adding 256 and dropping the first
     * digit keeps leading zeros, so 0x0a becomes "10a" and then "0a". Groups are joined with ':'
     * without zero compression, and the result is wrapped as protocol 2.
     */
    private DataAddress sendPassive(byte[] addr) {
        String hexAddress = "";
        for (int i = 0; i < addr.length; i += 2) {
            String part1 = Integer.toString((addr[i] & 0xff) + 256, 16).substring(1);
            String part2 = Integer.toString((addr[i + 1] & 0xff) + 256, 16).substring(1);
            hexAddress = hexAddress + part1 + part2 + ":";
        }
        String hp = hexAddress.substring(0, hexAddress.length() - 1);
        String argument = strings[43] + hp + "|" + getLocalPortNumber() + "|";
        return new DataAddress(this, hp, argument);
    }

    /**
     * Splits the listen port into high and low bytes and recombines them, which gives back the
     * same port for any value from 0 to 65535.
     */
    private int getLocalPortNumber() {
        int port = ((SocketTransferChannel) dataConnection).getServerSocket().getLocalPort();
        String port1 = Integer.toString(port >> 8 & 0xff);
        String port2 = Integer.toString(port & 0xff);
        return Integer.parseInt(port1) * 256 + Integer.parseInt(port2);
    }

    /**
     * A non-null getHomeDirectory is resolved as a host name and its address is announced.
     * Otherwise the local address of the control socket is used. Resolution errors are wrapped as
     * ListingException.
     */
    private byte[] getLocalAddressBytes() throws ListingException {
        try {
            if (getHomeDirectory() != null) {
                return InetAddress.getByName(getHomeDirectory()).getAddress();
            }
            return ((SocketTransferChannel) controlConnection).getSocket().getLocalAddress().getAddress();
        } catch (Exception e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    public void releaseDataConnection() {
        dataConnection.disconnect();
    }

    /**
     * When the host passes isValidAddress, the first token is already a whole address; otherwise
     * the first four tokens are joined with dots, as PASV gives them.
     */
    private String selectHost(String[] tokens) {
        if (isValidAddress(host)) {
            return tokens[0];
        }
        return tokens[0] + "." + tokens[1] + "." + tokens[2] + "." + tokens[3];
    }

    /**
     * Returns true for IPv4-mapped forms that start with "::", "::ffff:" or "::FFFF:" and end in a
     * four-part dotted tail. Otherwise "::" may appear at most once; without it, exactly eight ':'
     * groups are needed; and every group must be hex digits. Plain host names and dotted IPv4 text
     * give false.
     */
    private boolean isValidAddress(String inputString) {
        String regexPattern;
        if (inputString.startsWith(strings[51]) || inputString.startsWith(strings[52]) || inputString.startsWith(strings[50])) {
            regexPattern = inputString.substring(Math.max(0, inputString.indexOf(".") - 3));
            if (new StringTokenizer(regexPattern.substring(0, regexPattern.length()), ".").countTokens() == 4) {
                return true;
            }
        }
        regexPattern = strings[51];
        Pattern pattern1 = Pattern.compile(regexPattern);
        Matcher matcher1 = pattern1.matcher(inputString);
        int matchCount = 0;
        while (matcher1.find()) {
            matchCount++;
        }
        if (matchCount > 1) {
            return false;
        }
        StringTokenizer tok = new StringTokenizer(inputString, ":", false);
        Vector segments = new Vector();
        while (tok.hasMoreElements()) {
            segments.add(tok.nextToken());
        }
        if (matchCount == 0 && segments.size() != 8) {
            return false;
        }
        pattern1 = Pattern.compile(strings[49]);
        for (int j = 0; j < segments.size(); j++) {
            String segment = (String) segments.get(j);
            for (int k = 0; k < segment.length(); k++) {
                if (!pattern1.matcher(Character.toString(segment.charAt(k))).find()) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * EPSV tokens end in the port. PASV tokens carry it as two bytes at positions 4 and 5, so
     * "19,137" gives 5001.
     */
    private int selectPort(String[] tokens) {
        if (passiveFlag) {
            return Integer.parseInt(tokens[tokens.length - 1]);
        }
        return Integer.parseInt(tokens[4]) * 256 + Integer.parseInt(tokens[5]);
    }

    private String[] tokenize(StringTokenizer replyTokenizer) {
        String[] tokens = new String[replyTokenizer.countTokens()];
        int index = 0;
        while (replyTokenizer.hasMoreTokens()) {
            tokens[index++] = replyTokenizer.nextToken();
        }
        return tokens;
    }

    /**
     * StringTokenizer skips empty tokens, so "a..b.c" counts three and fails, while any four
     * non-empty parts pass, numeric or not. A null string makes substring throw.
     */
    private boolean isFourTokenString(String addressString) {
        boolean result = false;
        int ipSegments = new StringTokenizer(addressString.substring(0, addressString.length()), ".").countTokens();
        if (ipSegments == 4) {
            result = true;
        }
        return result;
    }

    /**
     * The argument is the passive reply, not a file name. EPSV replies and the setFilter address
     * each have their own parser. Otherwise the comma list is taken from inside the parentheses,
     * or from a two-token reply such as "227 h1,h2,h3,h4,p1,p2". Fewer than six values is an
     * error; extra values are kept but not used.
     */
    private String[] parseReplyTokens(String filename) throws ListingException {
        if (passiveFlag) {
            return parseHostTokens(filename);
        }
        if (StringUtils.isNotEmpty(serverTimezone)) {
            return parseCustomTokens(filename);
        }
        int startParenIdx = filename.indexOf("(");
        StringTokenizer replyTokenizer;
        if (startParenIdx == -1) {
            filename = extractSingleToken(filename);
            replyTokenizer = new StringTokenizer(filename, ",");
        } else {
            int endParenIdx = filename.indexOf(")", startParenIdx);
            replyTokenizer = new StringTokenizer(filename.substring(startParenIdx + 1, endParenIdx), ",");
        }
        int count = replyTokenizer.countTokens();
        if (count < 6) {
            throw new ListingException(strings[2]);
        }
        String[] tokens = new String[count];
        for (int i = 0; i < tokens.length; i++) {
            tokens[i] = replyTokenizer.nextToken();
        }
        return tokens;
    }

    /**
     * The setFilter address supplies the four host parts, and the last two numbers of the reply
     * supply the port bytes. This way selectPort still finds them at positions 4 and 5.
     */
    private String[] parseCustomTokens(String filename) throws ListingException {
        if (isFourTokenString(serverTimezone)) {
            StringTokenizer replyTokenizer1 = new StringTokenizer(serverTimezone.substring(0, serverTimezone.length()), ".");
            int startParenIdx = filename.indexOf("(");
            int endParenIdx = filename.indexOf(")");
            String[] finalReplyArray = tokenize(new StringTokenizer(filename.substring(startParenIdx + 1, endParenIdx), ","));
            int countTokens = replyTokenizer1.countTokens();
            String[] tokens = new String[countTokens + 2];
            int j = 0;
            while (j < countTokens) {
                tokens[j] = replyTokenizer1.nextToken();
                j++;
            }
            tokens[j] = finalReplyArray[finalReplyArray.length - 2];
            tokens[j + 1] = finalReplyArray[finalReplyArray.length - 1];
            return tokens;
        }
        throw new ListingException(strings[14]);
    }

    /**
     * From "229 Entering Extended Passive Mode (|||5001|)" the text between the parentheses is
     * "|||5001|". Its first non-empty '|' token is 5001. Without parentheses the text from the
     * first '|' to the end is used. The host is always the control peer, split on dots, with the
     * port appended last.
     */
    private String[] parseHostTokens(String filename) throws ListingException {
        int ipStartIdx = 0;
        int ipEndIdx;
        int markerIdx = filename.indexOf("(");
        if (markerIdx != -1) {
            ipStartIdx = filename.indexOf("(");
            ipEndIdx = filename.indexOf(")");
        } else {
            markerIdx = filename.indexOf("|");
            if (markerIdx == -1) {
                throw new ListingException(strings[35]);
            }
            ipStartIdx = filename.indexOf("|");
            ipEndIdx = filename.length();
        }
        String hostStr = filename.substring(ipStartIdx + 1, ipEndIdx);
        String portStr = new StringTokenizer(hostStr.substring(0, hostStr.length()), "|").nextToken();
        String connHost = ((SocketTransferChannel) controlConnection).getSocket().getInetAddress().getHostAddress();
        StringTokenizer connHostStrTokenizer = new StringTokenizer(connHost.substring(0, connHost.length()), ".");
        int countTokens = connHostStrTokenizer.countTokens();
        String[] parsedIp = new String[countTokens + 1];
        int i = 0;
        while (i < countTokens) {
            parsedIp[i] = connHostStrTokenizer.nextToken();
            i++;
        }
        parsedIp[i] = portStr;
        return parsedIp;
    }

    /**
     * Used when the PASV reply has no parentheses: the reply must be exactly "code list", and the
     * list is returned.
     */
    private String extractSingleToken(String lastResponse) throws ListingException {
        StringTokenizer tokenizer = new StringTokenizer(lastResponse, " ");
        if (tokenizer.countTokens() != 2) {
            throw new ListingException(strings[48]);
        }
        tokenizer.nextToken();
        return tokenizer.nextToken();
    }

    /**
     * Guards every command, so calls made before connecting or after abort fail with "Not
     * connected".
     */
    private void ensureConnected() throws ListingException {
        if (!controlConnection.isConnected()) {
            throw new ListingException(strings[19]);
        }
    }

    private boolean isMultilineStart(String robReply) {
        if (robReply == null) {
            return false;
        }
        if (robReply.length() <= 3) {
            return false;
        }
        // 45 is '-', which marks the first line of a multi-line reply, as in "230-Welcome".
        return robReply.charAt(3) == 45;
    }

    /**
     * Reads until a line starts with the same three-digit code and a space, such as "230 ", which
     * closes the reply. Lines in between are kept whatever they contain. At end of stream it
     * returns with the lines read so far.
     */
    private void readMultiline(StringBuffer reply) throws IOException {
        String code = reply.toString().substring(0, 3);
        String finalReply = code + " ";
        String tempLine;
        while ((tempLine = controlReader.readLine()) != null) {
            logMessage(tempLine);
            reply.append(tempLine).append(lineSeparator);
            if (tempLine.startsWith(finalReply)) {
                return;
            }
        }
    }

    /**
     * Despite the name, this checks for a 1xx preliminary reply, which means another reply follows
     * the transfer. The close-and-read steps after transfers depend on it.
     */
    private boolean hasMultilineReply() {
        return lastResponse.startsWith("1");
    }

    /**
     * When EPSV is requested or isResume() holds, a host that is neither an IPv6 literal nor
     * four-part dotted text is resolved on a helper thread within one second. The resolved value
     * replaces host for all later use. EPSV is then chosen when the host is IPv6 or the server
     * advertises it, and the chosen command is sent.
     */
    private void detectEncryption() throws ListingException {
        if (passiveFlag || isResume()) {
            boolean isIpv6 = isValidAddress(host);
            boolean isIpv4 = isFourTokenString(host);
            if (!isIpv6 && !isIpv4) {
                try {
                    // resolve the host name in the background, waiting at most one second
                    HostResolver probeThread = new HostResolver(this, host);
                    Deadline deadline = new Deadline(1000L);
                    probeThread.start();
                    // Polls every millisecond so a fast lookup ends the wait early; if the
                    // deadline passes, the host stays as it was and "(timed out)" is logged.
                    while (!deadline.isExpired()) {
                        Thread.sleep(1L);
                        if (HostResolver.isResolved(probeThread)) {
                            host = HostResolver.getHost(probeThread);
                            logMessage(strings[9] + (deadline.getDuration() - deadline.getRemaining()) + strings[5] + host);
                            break;
                        }
                    }
                    if (!HostResolver.isResolved(probeThread)) {
                        String message = strings[8];
                        if (deadline.isExpired()) {
                            message = message + strings[7];
                        }
                        logMessage(message);
                    }
                    isIpv6 = isValidAddress(host);
                } catch (Exception e) {
                    // the host stays unresolved
                }
            }
            passiveFlag = isIpv6 || hasFeature(strings[6]);
        }
        if (passiveFlag) {
            enableSecureFallbackNow();
            return;
        }
        enableSecureFallback();
    }

    /**
     * If EPSV is refused, the flag is cleared before PASV is sent, so parseReplyTokens uses the
     * comma parser for the PASV reply instead of the '|' parser.
     */
    private void enableSecureFallbackNow() throws ListingException {
        try {
            if (!passiveFlag) {
                return;
            }
            sendAndFlush(strings[6]);
        } catch (ListingException e) {
            passiveFlag = false;
            enableSecureFallback();
        }
    }

    private void enableSecureFallback() throws ListingException {
        sendAndFlush(strings[18]);
    }

    /**
     * 4xx replies are transient failures and 5xx permanent ones in FTP; both make readReply throw.
     */
    private boolean isErrorReply() {
        if (lastResponse.startsWith("4")) {
            return true;
        }
        return lastResponse.startsWith("5");
    }

    /**
     * The byte is returned unchanged when either charset name is missing or empty, or the two are
     * equal ignoring case. Otherwise it is decoded as one byte and encoded again, and only the
     * first resulting byte is kept. An unknown charset name throws UnsupportedEncodingException
     * out of the copy.
     */
    private int convertCharacter(int sourceChar, String sourceEncoding, String targetEncoding) throws IOException {
        if (sourceEncoding == null) {
            return sourceChar;
        }
        if (targetEncoding == null) {
            return sourceChar;
        }
        if (sourceEncoding.length() == 0 || targetEncoding.length() == 0) {
            return sourceChar;
        }
        if (sourceEncoding.equalsIgnoreCase(targetEncoding)) {
            return sourceChar;
        }
        byte[] sourceCharAsBytes = new byte[1];
        sourceCharAsBytes[0] = (byte) sourceChar;
        return new String(sourceCharAsBytes, sourceEncoding).getBytes(targetEncoding)[0];
    }

    /**
     * A null or empty pattern matches everything; factory errors such as a bad regular expression
     * are wrapped as ListingException.
     */
    private NameMatcher createMatcher(String namePattern) throws ListingException {
        try {
            return StringUtils.isNotEmpty(namePattern) ? matcherFactory.createMatcher(namePattern) : new AllMatcher();
        } catch (Exception e) {
            throw new ListingException(e.getMessage(), e);
        }
    }

    /**
     * Passes the listing to the event as an Enumeration over the same Vector that the caller gets
     * back.
     */
    private void notifyListing(Vector dirEntries) {
        dispatchEvent(new EntriesEvent(monitor, dirEntries.elements()));
    }
}
