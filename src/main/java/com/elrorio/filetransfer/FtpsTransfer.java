/*
 * Adapts a SecureFtpClient to the FileTransferSession interface by forwarding nearly every call to
 * the one client built in the constructor, rethrowing the client's ListingException as
 * FileTransferException. Besides the client, each instance keeps two listing flags.
 * featureSupported is recomputed by login and setBinaryMode2 from FileTransferEvent.compatMode and
 * the client's hasFeature answer for decodedStrings[0]. alternateListing is set by
 * setAlternateListing. listCurrentDirectory and listNames read these flags to pick a client
 * listing call, then turn the raw entries into FileEntry objects through toFileEntries, swapping
 * the client's list parser for the detailed listing. Until login or setBinaryMode2 succeeds,
 * featureSupported is false, so listing uses getDirListing unless alternateListing is set outside
 * compatibility mode.
 */
package com.elrorio.filetransfer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

public class FtpsTransfer
        implements FileTransferSession {
    /**
     * The single client that the wrapper methods forward to. Only the constructors assign it, so
     * it is never replaced later within this class. It is protected, so subclasses can reach it
     * directly, and getClient also hands it out as a plain Object.
     */
    protected com.elrorio.inet.transfer.SecureFtpClient client;
    /**
     * Built with a reference to this session during field initialization, which runs before the
     * body of any constructor that creates the client. That is why each constructor can register
     * it with the new client right after creating it.
     */
    protected com.elrorio.inet.ftp.ClientEventListener listener = new TransferEventAdapter(this);
    /**
     * Holds the listeners added through addTransferListener. Vector's own methods are
     * synchronized, so single add and remove calls need no outside lock. Marked transient, so Java
     * serialization of this object leaves it out.
     */
    private final transient Vector listeners = new Vector();
    /**
     * True only when the last login or setBinaryMode2 ran outside compatibility mode and the
     * client reported the feature named by decodedStrings[0]. It is false on a new object and
     * after the check fails in login.
     */
    private boolean featureSupported = false;
    /**
     * Set only by setAlternateListing. Only listCurrentDirectory reads it, and only when
     * compatibility mode is off and featureSupported is false.
     */
    private boolean alternateListing = false;

    /**
     * Creates a client without host or credentials; the setters further down forward such values
     * to it.
     */
    public FtpsTransfer()
            throws FileTransferException {
        client = new com.elrorio.inet.transfer.SecureFtpClient();
        client.addClientEventListener(listener);
    }

    public FtpsTransfer(String host, String user, String password)
            throws FileTransferException {
        client = new com.elrorio.inet.transfer.SecureFtpClient(host, user, password);
        client.addClientEventListener(listener);
    }

    /**
     * Unlike the other constructors, this one declares no checked exception.
     */
    public FtpsTransfer(String host, String user, String password, int port) {
        client = new com.elrorio.inet.transfer.SecureFtpClient(host, user, password, port);
        client.addClientEventListener(listener);
    }

    /**
     * Unboxes the port and delegates. A null port makes intValue throw NullPointerException before
     * any client is created.
     */
    public FtpsTransfer(String host, String user, String password, Integer port)
            throws FileTransferException {
        this(host, user, password, port.intValue());
    }

    public FtpsTransfer(String host, String user, String password, File file)
            throws FileTransferException {
        client = new com.elrorio.inet.transfer.SecureFtpClient(host, user, password, file);
        client.addClientEventListener(listener);
    }

    public void setEventHandler(com.elrorio.inet.transfer.TransferEventListener handler) {
        client.setEventHandler(handler);
    }

    /**
     * Logs in first and only then decides featureSupported. If the login throws, the flag keeps
     * whatever value it had before.
     */
    public void login()
            throws FileTransferException {
        // Reads the global compatibility flag once, so the check below works from one consistent
        // value.
        boolean compatMode = FileTransferEvent.compatMode;
        try {
            client.login();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            // Rethrows with the message and the exception carried inside the ListingException, not
            // with the ListingException itself as cause.
            throw new FileTransferException(e.getMessage(), e.getException());
        }
        // A failed feature query is not treated as a failed login. Any exception here only leaves
        // featureSupported false, so later listings use the other client calls.
        try {
            // remembers whether the server offers the detailed listing feature
            if (!compatMode && client.hasFeature(decodedStrings[0]))
                featureSupported = true;
            else
                featureSupported = false;
        } catch (Exception e) {
            featureSupported = false;
        }
    }

    public void setPassiveMode(boolean passive) {
        client.setPassiveMode(passive);
    }

    public void setDebug(boolean debug) {
        client.setDebug(debug);
    }

    public void setTimeZone(TimeZone timezone) {
        client.setTimeZone(timezone);
    }

    public void abort2()
            throws FileTransferException {
        try {
            client.abort2();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setPassiveMode3(boolean enabled) {
        client.setPassiveMode3(enabled);
    }

    /**
     * Runs the client call and then recomputes featureSupported from compatMode and hasFeature, in
     * the same way as login.
     */
    public void setBinaryMode2(boolean enabled)
            throws FileTransferException {
        boolean compatMode = FileTransferEvent.compatMode;
        try {
            client.setBinaryMode2(enabled);
            // Unlike in login, a ListingException from hasFeature is not swallowed here. It leaves
            // featureSupported unchanged and surfaces as a FileTransferException.
            if (!compatMode && client.hasFeature(decodedStrings[0]))
                featureSupported = true;
            else
                featureSupported = false;
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void clearSession()
            throws FileTransferException {
        try {
            client.clearSession();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Catches any Exception, runtime ones included, and wraps it whole through the single-argument
     * constructor.
     */
    public void setCharset2(String charset)
            throws FileTransferException {
        try {
            client.setCharset2(charset);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void rename(String from, String to)
            throws FileTransferException {
        try {
            client.rename(from, to);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void removeRemoteDirectory(String path)
            throws FileTransferException {
        try {
            client.removeRemoteDirectory(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void removeRemoteDirectory(String path, boolean enabled)
            throws FileTransferException {
        try {
            client.removeRemoteDirectory(path, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void deleteFile2(String path)
            throws FileTransferException {
        try {
            client.deleteFile2(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Wraps any exception from the client, keeping its message and the exception itself as cause.
     */
    public void close()
            throws FileTransferException {
        try {
            client.close();
        } catch (Exception e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Writes into the caller's stream; this method neither flushes nor closes it.
     */
    public void downloadTo(OutputStream outputStream, String path)
            throws FileTransferException {
        try {
            client.downloadTo(outputStream, path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public File download(String path)
            throws FileTransferException {
        try {
            return client.download(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public File resolveFile(String path, String name)
            throws FileTransferException {
        try {
            return client.resolveFile(path, name);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void downloadDirectory(String path)
            throws FileTransferException {
        try {
            client.downloadDirectory(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void connect(String path, int mode, boolean enabled)
            throws FileTransferException {
        try {
            client.connect(path, mode, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * This and the other state queries answer straight from the client. No connection or login
     * state is cached in this class.
     */
    public boolean isConnected() {
        return client.isConnected();
    }

    public PrintStream getLog() {
        return client.getLog();
    }

    public String getCurrentDirectory()
            throws FileTransferException {
        try {
            return client.getCurrentDirectory();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Drains the enumeration into a new Vector. For each element it copies the name, directory and
     * link flags, size and raw line into a package FileEntry, and asks the client's current list
     * parser for the date. Each element must be a com.elrorio.inet.ftp.FileEntry, or the cast
     * throws ClassCastException. An empty enumeration yields an empty Vector.
     */
    private Vector toFileEntries(Enumeration enumeration)
            throws FileTransferException {
        boolean compatMode = FileTransferEvent.compatMode;
        Vector vector = new Vector();
        try {
            while (enumeration.hasMoreElements()) {
                com.elrorio.inet.ftp.FileEntry ftpEntry = (com.elrorio.inet.ftp.FileEntry) enumeration.nextElement();
                FileEntry entry = new FileEntry();
                entry.setFilename(ftpEntry.getName());
                entry.setDirectory(ftpEntry.isDirectory());
                entry.setLink(ftpEntry.isSymlink());
                entry.setFilesize(ftpEntry.getSize());
                entry.setRawLine(ftpEntry.getRawLine());
                // The date comes from whichever parser is installed at this moment, which is why
                // callers swap parsers before calling. A ParseException drops the entries built so
                // far and reaches the caller as a FileTransferException.
                entry.setDate(client.getFileListParser().parseDate(ftpEntry));
                vector.addElement(entry);
                // In compatibility mode the loop stops after adding the first element, so the
                // Vector then holds at most one entry.
                if (compatMode)
                    break;
            }
        } catch (ParseException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
        return vector;
    }

    /**
     * Picks one of three client listing calls. With compatibility mode off: featureSupported
     * selects the detailed listing; otherwise alternateListing selects
     * getListingWithOption(decodedStrings[2]); otherwise getDirListing is used. In compatibility
     * mode, featureSupported selects the option listing and getDirListing is used otherwise. The
     * result is converted completely before returning, so the caller's enumeration reads from an
     * in-memory Vector.
     */
    public Enumeration listCurrentDirectory()
            throws FileTransferException {
        boolean compatMode = FileTransferEvent.compatMode;
        try {
            Enumeration enumeration;
            com.elrorio.inet.ftp.FileListParser previousParser = null;
            // featureSupported only becomes true while compatibility mode is off. So the option
            // listing in the compatibility branch runs only if compatMode was switched on after
            // the last login or setBinaryMode2.
            if (!compatMode) {
                if (featureSupported) {
                    // the detailed listing is read with a FileListingParser; the previous parser is restored below
                    enumeration = client.getDetailedListing("");
                    // Saved after the listing call but before the swap, so it holds the parser
                    // that was installed when this method started.
                    previousParser = client.getFileListParser();
                    client.setFileListParser(new com.elrorio.inet.ftp.FileListingParser());
                } else if (alternateListing)
                    enumeration = client.getListingWithOption(decodedStrings[2]);
                else
                    enumeration = client.getDirListing();
            } else if (featureSupported)
                enumeration = client.getListingWithOption(decodedStrings[2]);
            else
                enumeration = client.getDirListing();
            // Conversion runs while the FileListingParser is installed, so dates in
            // detailed-listing entries are parsed by it.
            Vector vector = toFileEntries(enumeration);
            // The parser is restored only when one was saved, so the other branches leave the
            // client's parser untouched.
            if (previousParser != null)
                client.setFileListParser(previousParser);
            return vector.elements();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Lists a given path with either the detailed listing of that path or getDirListingOf.
     * alternateListing is not consulted here, and compatMode is read directly instead of through a
     * local copy. In compatibility mode the detailed listing is never used, even when
     * featureSupported is true.
     */
    public Enumeration listNames(String path)
            throws FileTransferException {
        try {
            Enumeration enumeration = null;
            com.elrorio.inet.ftp.FileListParser previousParser = null;
            if (!FileTransferEvent.compatMode)
                if (featureSupported) {
                    // Passes an empty first argument alongside the path, just as
                    // listCurrentDirectory passes an empty argument to getDetailedListing.
                    enumeration = client.getDetailedListingOf("", path);
                    previousParser = client.getFileListParser();
                    client.setFileListParser(new com.elrorio.inet.ftp.FileListingParser());
                } else
                    enumeration = client.getDirListingOf(path);
            else
                enumeration = client.getDirListingOf(path);
            // The same parser swap and restore order as in listCurrentDirectory applies here.
            Vector vector = toFileEntries(enumeration);
            if (previousParser != null)
                client.setFileListParser(previousParser);
            return vector.elements();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String getListingText()
            throws FileTransferException {
        try {
            return client.getListingText();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String getFileOwner(String path)
            throws FileTransferException {
        try {
            return client.getFileOwner(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public long getRemoteFileSize(String path)
            throws FileTransferException {
        try {
            return client.getRemoteFileSize(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Date getModifiedDate(String path)
            throws FileTransferException {
        try {
            return client.getModifiedDate(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setModifiedDate(String path, Date date)
            throws FileTransferException {
        try {
            client.setModifiedDate(path, date);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setCreatedDate(String path, Date date)
            throws FileTransferException {
        try {
            client.setCreatedDate(path, date);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Never returns normally. Every call throws a FileTransferException whose message is
     * decodedStrings[1], and both arguments are ignored.
     */
    public boolean verifyTransfer(File file, String path)
            throws FileTransferException {
        throw new FileTransferException(decodedStrings[1]);
    }

    public String getHostName() {
        return client.getHostName();
    }

    public File getLocalDirectory() {
        return client.getLocalDirectory();
    }

    public Enumeration listLocalFiles() {
        return client.listLocalFiles();
    }

    public int getPort() {
        return client.getPort();
    }

    public Enumeration listRemoteFiles()
            throws FileTransferException {
        try {
            return client.listRemoteFiles();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public Enumeration listDirectories(String path)
            throws FileTransferException {
        try {
            return client.listDirectories(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public boolean isLoggedIn() {
        return client.isLoggedIn();
    }

    public String getPassword() {
        return client.getPassword();
    }

    public int getServerPort() {
        return client.getServerPort();
    }

    public long getBytesTransferred() {
        return client.getBytesTransferred();
    }

    public String getUserName() {
        return client.getUserName();
    }

    public void cancelTransfer() {
        client.cancelTransfer();
    }

    public boolean isBusy() {
        return client.isBusy();
    }

    public boolean isSessionOpen() {
        return client.isSessionOpen();
    }

    public void makeRemoteDirectory(String path)
            throws FileTransferException {
        try {
            client.makeRemoteDirectory(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void makeRemoteDirectories(String path)
            throws FileTransferException {
        try {
            client.makeRemoteDirectories(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void deleteRemoteMatching(String path)
            throws FileTransferException {
        try {
            client.deleteRemoteMatching(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public File makeLocalDirectory(String path) {
        return client.makeLocalDirectory(path);
    }

    public void downloadAll(Enumeration enumeration)
            throws FileTransferException {
        try {
            client.downloadAll(enumeration);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void downloadMatching(String path)
            throws FileTransferException {
        try {
            client.downloadMatching(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadAll(Enumeration enumeration)
            throws FileTransferException {
        try {
            client.uploadAll(enumeration);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadMatching(String path)
            throws FileTransferException {
        try {
            client.uploadMatching(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void renameFile3(String from, String to)
            throws FileTransferException {
        try {
            client.renameFile3(from, to);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Forwards to the client; this class keeps no cancellation state of its own.
     */
    public void resetCancelled() {
        client.resetCancelled();
    }

    /**
     * The offset is passed through as given; this wrapper compares it with no file length.
     */
    public void resumeDownload(String path, long offset)
            throws FileTransferException {
        try {
            client.resumeDownload(path, offset);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void appendFile(String path, String name, long offset)
            throws FileTransferException {
        try {
            client.appendFile(path, name, offset);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeUpload(File file, long offset)
            throws FileTransferException {
        try {
            client.resumeUpload(file, offset);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void resumeDownloadAt(String path, long offset)
            throws FileTransferException {
        try {
            client.resumeDownloadAt(path, offset);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void useAsciiMode()
            throws FileTransferException {
        try {
            client.useAsciiMode();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Wraps the ListingException itself as cause, not the inner exception most wrappers here pass
     * on. The security and proxy setters below do the same.
     */
    public void setKeepAlive(boolean enabled)
            throws FileTransferException {
        try {
            client.setKeepAlive(enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void useBinaryMode()
            throws FileTransferException {
        try {
            client.useBinaryMode();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setDebugOutput(boolean enabled) {
        client.setDebugOutput(enabled);
    }

    public void setLog(PrintStream printStream) {
        client.setLog(printStream);
    }

    public void changeWorkingDirectory(String dir)
            throws FileTransferException {
        try {
            client.changeWorkingDirectory(dir);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void changeToParentDirectory()
            throws FileTransferException {
        try {
            client.changeToParentDirectory();
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setSecureAuth(boolean enabled) {
        client.setSecureAuth(enabled);
    }

    public boolean isUsingSsl() {
        return client.isUsingSsl();
    }

    public void setHost(String host) {
        client.setHost(host);
    }

    public void setPort(int port) {
        client.setPort(port);
    }

    public void changeLocalDirectory(File file) {
        client.changeLocalDirectory(file);
    }

    /**
     * Only the message survives; the ListingException is not attached as a cause. getRemoteLink,
     * computeChecksum and uploadStream behave the same way.
     */
    public void setProtocol(String protocol)
            throws FileTransferException {
        try {
            client.setProtocol(protocol);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    /**
     * Forwards the flag to the client's setEncodingEnabled, not to useBinaryMode or
     * setBinaryMode2.
     */
    public void setBinaryMode(boolean enabled) {
        client.setEncodingEnabled(enabled);
    }

    public void setPassword(String password) {
        client.setPassword(password);
    }

    public void setKeyStore(KeyStore keyStore, String password)
            throws FileTransferException {
        try {
            client.setKeyStore(keyStore, password);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setCredentials2(String name, String value)
            throws FileTransferException {
        try {
            client.setCredentials2(name, value);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void configureProxy(String first, String second, String third)
            throws FileTransferException {
        try {
            client.configureProxy(first, second, third);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setTrustedKeyStore(KeyStore keyStore)
            throws FileTransferException {
        try {
            client.setTrustedKeyStore(keyStore);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setAccount(String name, String value)
            throws FileTransferException {
        try {
            client.setAccount(name, value);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void setProxyCredentials(String first, String second, String third)
            throws FileTransferException {
        try {
            client.setProxyCredentials(first, second, third);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Narrows the long to int, so values outside the int range wrap; for example 3000000000
     * becomes -1294967296.
     */
    public void setRateLimit(long limit) {
        client.setRateLimit((int) limit);
    }

    public void setUserName(String user) {
        client.setUserName(user);
    }

    /**
     * Synchronized on this session, as are the following setters and queries up to
     * getLastResponse, apart from setRecursive2. The lock only orders these calls among
     * themselves, because the other methods do not take it.
     */
    public synchronized void setDebugLogging(boolean enabled) {
        client.setDebugLogging(enabled);
    }

    public synchronized void setCacheEnabled(boolean enabled) {
        client.setCacheEnabled(enabled);
    }

    public synchronized void setPreserveTimes(boolean enabled) {
        client.setPreserveTimes(enabled);
    }

    /**
     * Only stores the flag. It takes effect on the next listCurrentDirectory call, and only
     * outside compatibility mode when featureSupported is false.
     */
    public synchronized void setAlternateListing(boolean alternateListing) {
        this.alternateListing = alternateListing;
    }

    public synchronized boolean isResumeSupported() {
        return client.isResumeSupported();
    }

    public synchronized boolean isMultiline() {
        return client.isMultiline();
    }

    public synchronized boolean isPassiveMode() {
        return client.isPassiveMode();
    }

    public void setRecursive2(boolean enabled) {
        client.setRecursive2(enabled);
    }

    public synchronized void setProxy(String proxy) {
        client.setProxy(proxy);
    }

    public synchronized String getLastResponse() {
        return client.getLastResponse();
    }

    /**
     * Lets the client's ListingException escape unwrapped, as computeChecksum2 does too, unlike
     * computeChecksum further down, which converts it.
     */
    public String getRemoteChecksum(String path)
            throws com.elrorio.inet.ftp.ListingException {
        return client.getRemoteChecksum(path);
    }

    public String computeChecksum2(File file)
            throws com.elrorio.inet.ftp.ListingException {
        return client.computeChecksum2(file);
    }

    /**
     * The array is handed to the client as is; no copy is made here.
     */
    public void uploadBytes(byte[] bytes, String path)
            throws FileTransferException {
        try {
            client.uploadBytes(bytes, path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadBytesMode(byte[] bytes, String path, boolean enabled)
            throws FileTransferException {
        try {
            client.uploadBytesMode(bytes, path, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void upload(File file)
            throws FileTransferException {
        try {
            client.upload(file);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadFileMode(File file, boolean enabled)
            throws FileTransferException {
        try {
            client.uploadFileMode(file, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void downloadFileTo(String path, File file)
            throws FileTransferException {
        try {
            client.downloadFileTo(path, file);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadAs(File file, String path)
            throws FileTransferException {
        try {
            client.uploadAs(file, path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadAsMode(File file, String path, boolean enabled)
            throws FileTransferException {
        try {
            client.uploadAsMode(file, path, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void setTransferMode(String mode)
            throws FileTransferException {
        try {
            client.setTransferMode(mode);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadNamed(String path, boolean enabled)
            throws FileTransferException {
        try {
            client.uploadNamed(path, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadNamedAs(String from, String to)
            throws FileTransferException {
        try {
            client.uploadNamedAs(from, to);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadNamedAs(String from, String to, boolean enabled)
            throws FileTransferException {
        try {
            client.uploadNamedAs(from, to, enabled);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public String getRemoteLink(String path)
            throws FileTransferException {
        try {
            return client.getRemoteLink(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public String computeChecksum(File file)
            throws FileTransferException {
        try {
            return client.computeChecksum(file);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public String uploadStream(InputStream inputStream, String path)
            throws FileTransferException {
        try {
            return client.uploadStream(inputStream, path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage());
        }
    }

    public void uploadDirectory(File file)
            throws FileTransferException {
        try {
            client.uploadDirectory(file);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadToDirectory(File file, String path)
            throws FileTransferException {
        try {
            client.uploadToDirectory(file, path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    public void uploadWithOptions(File file, int mode, boolean enabled, String path)
            throws FileTransferException {
        try {
            client.uploadWithOptions(file, mode, enabled, path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Duplicates are not filtered. Adding the same listener twice stores it twice, and one
     * removeTransferListener call removes only its first occurrence.
     */
    public void addTransferListener(FileTransferListener transferListener) {
        listeners.addElement(transferListener);
    }

    public void removeTransferListener(FileTransferListener transferListener) {
        listeners.removeElement(transferListener);
    }

    public InputStream openInputStream(String path, long offset)
            throws FileTransferException {
        try {
            return client.openInputStream(path, offset);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * Returns the live client, not a copy, typed as Object. Calls made on it directly skip the
     * exception conversion and the featureSupported bookkeeping done here.
     */
    public Object getClient() {
        return client;
    }

    public OutputStream openOutputStream(String path, long offset, boolean enabled)
            throws FileTransferException {
        try {
            return client.openOutputStream(path, offset, enabled);
        } catch (IOException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public FileTransferSession duplicate() {
        return null;
    }

    /**
     * The count goes to the client unchecked; zero or negative values are not rejected in this
     * class.
     */
    public void setThreadCount(int count) {
        client.setThreadCount(count);
    }

    public int getThreadCount() {
        return client.getThreadCount();
    }

    public void setAutoRetry(boolean enabled) {
        client.setAutoRetry(enabled);
    }

    public boolean isConnectionOpen() {
        return client.isConnectionOpen();
    }

    /**
     * This two-argument overload declares no checked exception and wraps nothing, unlike the
     * three-argument one above.
     */
    public void setProxyCredentials(String user, String password) {
        client.setProxyCredentials(user, password);
    }

    public void setProxyAddress(String host, int port) {
        client.setProxyAddress(host, port);
    }

    public void setProxyType(String type) {
        client.setProxyType(type);
    }

    public void clearProxySettings() {
        client.clearProxySettings();
    }

    /**
     * Catches any Exception, so runtime failures of the client check also arrive as
     * FileTransferException. login and setBinaryMode2 call the client's hasFeature directly, not
     * this method.
     */
    public boolean hasFeature(String feature)
            throws FileTransferException {
        try {
            return client.hasFeature(feature);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void storeLocalFile(File file, String path)
            throws FileTransferException {
        try {
            client.storeLocalFile(file, path);
        } catch (Exception e) {
            throw new FileTransferException(e);
        }
    }

    public void setLocale(String locale) {
        client.setLocale(locale);
    }

    public void abortDownloads() {
        client.abortDownloads();
    }

    public void setLocalDirectory(String path) {
        client.setLocalDirectory(path);
    }

    public void abortUploads() {
        client.abortUploads();
    }

    public void connectWithRetry(String path, int mode, boolean enabled, int retries)
            throws FileTransferException {
        try {
            client.connectWithRetry(path, mode, enabled, retries);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            // Prints the stack trace to standard error before wrapping, so a failure here is
            // reported both on the console and to the caller.
            e.printStackTrace();
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public Vector listFiles2(String path)
            throws FileTransferException {
        try {
            return client.listFiles2(path);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    /**
     * This and getDirectorySize return the client's answer directly and declare no checked
     * exception, unlike listFiles2 just above.
     */
    public int getFileCount(String path) {
        return client.getFileCount(path);
    }

    public long getDirectorySize(String path) {
        return client.getDirectorySize(path);
    }

    public void uploadWithOptionsRetry(File file, int mode, boolean enabled, String path, int retries)
            throws FileTransferException {
        try {
            client.uploadWithOptionsRetry(file, mode, enabled, path, retries);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e);
        }
    }

    public void uploadWithOffset(File file, String path, long offset)
            throws FileTransferException {
        try {
            client.uploadWithOffset(file, path, offset);
        } catch (com.elrorio.inet.ftp.ListingException e) {
            throw new FileTransferException(e.getMessage(), e.getException());
        }
    }

    /**
     * Static and package-private. It hands package code the live listener Vector of the given
     * session, not a copy, so changes made through it alter what that session holds.
     */
    static Vector getListenerList(FtpsTransfer transfer) {
        return transfer.listeners;
    }

    /**
     * Filled once by the static block below when the class initializes, before any instance method
     * can read it. Entry 0 is the feature name checked in login and setBinaryMode2, entry 1 is the
     * verifyTransfer message, and entry 2 is the argument to getListingWithOption.
     */
    private static final String[] decodedStrings = new String[3];

    // decodes the string table with a repeating five-character XOR key
    static {
        // Each character is XORed with one of five keys chosen by its index modulo 5. For example,
        // index 7 gives 7 % 5 = 2 and so key 48, and index 10 wraps back to key 74.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        decodedStrings[0] = "MLSD";

        // The same five-key cycle, applied to the characters for entry 1.
        char[] chars1 = "".toCharArray();
        for (int index = 0; index < chars1.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars1[index] = (char) (chars1[index] ^ key);
        }
        // intern returns the pooled instance, so this entry shares one object with any equal
        // string literal.
        decodedStrings[1] = (new String(chars1)).intern();

        // The same five-key cycle again, this time for the characters of entry 2.
        char[] chars2 = "".toCharArray();
        for (int index = 0; index < chars2.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 74;
                    break;
                case 1:
                    key = 65;
                    break;
                case 2:
                    key = 48;
                    break;
                case 3:
                    key = 104;
                    break;
                default:
                    key = 23;
                    break;
            }
            chars2[index] = (char) (chars2[index] ^ key);
        }
        decodedStrings[2] = (new String(chars2)).intern();
    }
}
