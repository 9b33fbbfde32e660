package com.elrorio.filetransfer;

import com.elrorio.util.Checks;
import com.elrorio.util.FileEnumerator;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.StringUtils;
import com.elrorio.util.filter.AllMatcher;
import com.elrorio.util.filter.MatcherFactory;
import com.elrorio.util.filter.NameMatcher;
import com.elrorio.util.filter.RegexMatcherFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.security.KeyStore;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.HttpURL;
import org.apache.commons.httpclient.HttpsURL;
import org.apache.commons.httpclient.URIException;
import org.apache.webdav.lib.RangedWebdavResource;
import org.apache.webdav.lib.WebdavListener;
import org.apache.webdav.lib.WebdavProgressEvent;
import org.apache.webdav.lib.WebdavResource;

public class WebDavFileTransfer implements FileTransferSession, FileTransferListener, WebdavListener
{

    private static final String defaultPath = "";
    private static final String defaultName = "";
    private static final String defaultValue = "";
    private static final int RETRY_COUNT = 3;
    /**
     * Shared by every instance. createFilter asks it for a NameMatcher whenever a pattern has
     * text, and uses an AllMatcher otherwise.
     */
    private static final MatcherFactory filterFactory = new RegexMatcherFactory();
    /**
     * Local file of the transfer in progress. The file-based download and upload methods set it
     * before calling the resource, because progress(WebdavProgressEvent) fills in the local path
     * of each forwarded event from it.
     */
    private File currentFile = null;
    private String url;
    private String username;
    private String password;
    private File localDirectory;
    /**
     * Server-side hierarchy path captured at login; empty before that. getCurrentDirectory strips
     * it from the resource path, while getAbsolutePath and changeWorkingDirectory put it back, so
     * the paths handed to the resource normally start with it.
     */
    private String basePath;
    /**
     * Directory to return to after resolveRemoteName has changed into a file's own directory.
     * resolveRemoteName clears it first, and restoreSavedPath does nothing while it has no text.
     */
    private String savedPath = defaultPath;
    /**
     * Null until login creates it. The remote methods dereference it directly, so login must run
     * before any listing, transfer or directory change.
     */
    private RangedWebdavResource resource;
    private PrintStream logStream;
    /**
     * Set by login once the resource exists, and cleared at the start of close. setDebugOutput and
     * cancelTransfer only touch the resource while it is true.
     */
    private boolean connected;
    private boolean debug;
    /**
     * FileTransferListener entries. Every event method walks it in order and skips null entries;
     * setListeners is the only way to replace the whole vector.
     */
    private Vector listeners;
    private long timeout;
    /**
     * Holds the key and trust stores. login enables its secure protocol for the current url before
     * creating the resource, and close or a failed login disables it again.
     */
    private SecureSocketFactory connectionManager;
    /**
     * Volatile, so that the bulk loops polling it through isBusy and the wait loops for worker
     * threads see a value set by cancelTransfer from another thread. Only resetCancelled clears
     * it.
     */
    protected volatile boolean cancelled;
    /**
     * Workers of the latest concurrent download, in start order. abortDownloads stops them, and
     * downloadConcurrently clears the list before each run.
     */
    private Vector downloadThreads = new Vector();
    /**
     * Maps each remote file path to the download worker that owns it, so setLocale can cancel a
     * worker by one of its file paths. downloadConcurrently adds to this map without clearing it.
     */
    private HashMap<String, DownloadThread> downloadThreadsByPath = new HashMap<String, DownloadThread>();
    /**
     * Maps each local absolute path to the upload worker that owns it, for setLocalDirectory. It
     * is cleared together with uploadThreads at the start of each concurrent upload.
     */
    private HashMap<String, UploadThread> uploadThreadsByPath = new HashMap<String, UploadThread>();
    private Vector uploadThreads = new Vector();

    public WebDavFileTransfer()
    {
        this(null);
    }

    public WebDavFileTransfer(String url)
    {
        this(url, null, null);
    }

    /**
     * Only stores the settings; nothing contacts the server until login. When the username is null
     * or blank, createResource attaches no user info, and the password is then not used.
     */
    public WebDavFileTransfer(String url, String username, String password)
    {
        this.url = url;
        this.username = username;
        this.password = password;
        listeners = new Vector();
        basePath = "";
        connectionManager = new SecureSocketFactory();
    }

    public void removeRemoteDirectory(String name)
        throws FileTransferException
    {
        removeRemoteDirectory(name, false);
    }

    /**
     * Empties the directory through deleteRecursive, which also removes the directory itself when
     * recursive is true, or when the directory ends up empty. It then reports a deleteDir event
     * for the current directory. The event is sent whenever deleteRecursive returns without an
     * exception, including the non-recursive case where remaining subdirectories kept the
     * directory in place.
     */
    public void removeRemoteDirectory(String name, boolean recursive)
        throws FileTransferException
    {
        deleteRecursive(name, recursive);
        deleteDir(new FileTransferDeleteDirEvent(this, name, getCurrentDirectory()));
    }

    /**
     * Accepted and ignored. None of the resource calls in this class take a transfer mode,
     * keep-alive or thread-count setting.
     */
    public void useAsciiMode()
    {
    }

    public void setKeepAlive(boolean enabled)
    {
    }

    public void useBinaryMode()
    {
    }

    public void setThreadCount(int count)
    {
    }

    /**
     * Always throws, whereas setThreadCount silently accepts any value. The number of workers is
     * instead chosen per call, through the threads argument of connect and uploadConcurrently.
     */
    public int getThreadCount()
    {
        throw new UnsupportedOperationException(strings[1]);
    }

    public boolean isSessionOpen()
    {
        return connected;
    }

    /**
     * Stores the flag so login can apply it to the next resource. When a resource already exists
     * and the session is connected, the resource is switched to debug level 3 straight away;
     * otherwise nothing else changes until login.
     */
    public void setDebugOutput(boolean debug)
    {
        boolean bypass = FileTransferEvent.bypass;
        this.debug = debug;
        WebDavFileTransfer transfer = this;
        if(!bypass)
        {
            if(transfer.resource == null)
                return;
            transfer = this;
        }
        if(!bypass)
        {
            if(!transfer.connected)
                return;
            transfer = this;
        }
        transfer.resource.setDebug(3);
    }

    public boolean isConnected()
    {
        return debug;
    }

    /**
     * Besides keeping the stream for getLog, this replaces System.out for the whole JVM. From then
     * on, everything printed to standard output anywhere in the process goes to this stream.
     */
    public void setLog(PrintStream printstream)
    {
        System.setOut(printstream);
        logStream = printstream;
    }

    public PrintStream getLog()
    {
        return logStream;
    }

    /**
     * Builds an absolute path and moves the resource there, restoring the previous location if
     * anything throws. A path without a leading slash is appended to the current absolute path, a
     * path not starting with basePath gets basePath in front, and a trailing slash is added when
     * missing. With basePath /dav and current /dav/docs/, img becomes /dav/docs/img/ and /pub
     * becomes /dav/pub/.
     */
    public void changeWorkingDirectory(String path)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String previousPath = getAbsolutePath();
        try
        {
            boolean matches = path.startsWith("/");
            if(!bypass)
            {
                if(!matches)
                    path = previousPath + path + "/";
                matches = path.startsWith(basePath);
            }
            normalize:
            {
                String candidate;
                if(!bypass)
                {
                    if(!matches)
                        path = basePath + path;
                    candidate = path;
                    if(bypass)
                    {
                        path = candidate;
                        break normalize;
                    }
                    matches = candidate.endsWith("/");
                }
                if(!matches)
                {
                    candidate = path + "/";
                    path = candidate;
                }
            }
            // Listeners hear about the change only after setPath has succeeded, and they receive
            // the session-relative form from getCurrentDirectory.
            resource.setPath(path);
            changeDir(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
            return;
        }
        catch(Exception exception)
        {
            // Puts the resource back where it was. An IOException from this restore is swallowed,
            // so the caller sees the message of the failure that caused it.
            try
            {
                resource.setPath(previousPath);
            }
            catch(IOException ioexception) { }
            throw new FileTransferException(exception.getMessage());
        }
    }

    /**
     * Turns the resource path into the session-relative form. basePath is removed when it is a
     * prefix, then a trailing and a leading slash are added if missing. With basePath /dav,
     * /dav/docs gives /docs/ and /dav itself gives /.
     */
    public String getCurrentDirectory()
    {
        boolean bypass = FileTransferEvent.bypass;
        String path = resource.getPath();
        boolean matches = path.startsWith(basePath);
        if(!bypass)
        {
            if(matches)
                path = path.substring(basePath.length());
            matches = path.endsWith("/");
        }
        String result;
        if(!bypass)
        {
            if(!matches)
                path = path + "/";
            result = path;
            if(bypass)
                return result;
            matches = result.startsWith("/");
        }
        if(!matches)
            path = "/" + path;
        result = path;
        return result;
    }

    /**
     * Lists the children of the current remote directory as FileEntry objects, keeping those whose
     * names the pattern's matcher accepts; an empty pattern keeps all of them. The enumeration
     * walks a vector that is filled before returning, so later directory changes do not affect it.
     * Failures from the resource are wrapped in a FileTransferException.
     */
    public Enumeration listNames(String pattern)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        NameMatcher namematcher = createFilter(pattern);
        Vector vector = new Vector();
        try
        {
            WebdavResource resources[] = resource.listWebdavResources();
            int i = 0;
            while(i < resources.length)
            {
                WebdavResource child = resources[i];
                if(!bypass)
                {
                    if(namematcher.matches2(child.getName()))
                        vector.addElement(toEntry(child));
                    // Every child is closed after it has been tested, whether or not it was kept;
                    // toEntry has already copied the values the listing needs.
                    child.close();
                    i++;
                }
                if(bypass)
                    break;
            }
            return vector.elements();
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    public Enumeration listCurrentDirectory()
        throws FileTransferException
    {
        return listNames("");
    }

    public String getListingText()
        throws FileTransferException
    {
        return getFileOwner("");
    }

    /**
     * Returns a plain-text listing of the current directory, built from the resource's basic
     * listing. Each row is an array of fields, and only its last field is tested against the
     * pattern. A kept row is written as its fields joined by single spaces and ended with a
     * newline, so a row {x, y, a.txt} that passes the filter adds the line x y a.txt.
     */
    public String getFileOwner(String pattern)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        NameMatcher namematcher = createFilter(pattern);
        try
        {
            Vector listing = resource.listBasic();
            StringBuffer stringbuffer = new StringBuffer();
            Enumeration enumeration = listing.elements();
            while(true)
            {
                if(enumeration.hasMoreElements())
                {
                    String fields[] = (String[])enumeration.nextElement();
                    if(bypass)
                        break;
                    if(namematcher.matches2(fields[fields.length - 1]))
                        stringbuffer.append(joinPath(fields)).append(strings[9]);
                    if(!bypass)
                        continue;
                }
                // Clears the vector returned by listBasic once all rows have been read.
                listing.clear();
                break;
            }
            return stringbuffer.toString();
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    /**
     * Moves one level up. At the top of the session, where the absolute path equals basePath plus
     * /, it returns without changing anything or firing an event. Otherwise the trailing slash is
     * dropped and the text after the last slash is cut off, so /dav/docs/img/ becomes /dav/docs
     * and then /dav/docs/.
     */
    public synchronized void changeToParentDirectory()
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        try
        {
            String current = getAbsolutePath();
            boolean matches = current.equals(basePath + "/");
            String parent;
            resolved:
            {
                fallback:
                {
                    String trimmed;
                    trim:
                    {
                        if(!bypass)
                        {
                            if(matches)
                                return;
                            try
                            {
                                trimmed = current;
                                if(bypass)
                                    break trim;
                                matches = trimmed.endsWith("/");
                            }
                            catch(Exception exception)
                            {
                                break fallback;
                            }
                        }
                        try
                        {
                            trimmed = matches ? current.substring(0, current.length() - 1) : current;
                        }
                        catch(Exception exception)
                        {
                            break fallback;
                        }
                    }
                    try
                    {
                        String source = trimmed;
                        parent = source.substring(0, source.lastIndexOf("/"));
                        break resolved;
                    }
                    catch(Exception exception)
                    {
                        // falls back to the hierarchy path reported by the server
                    }
                }
                // Reached when the string work throws, for example when no slash is left to cut
                // at. The resource is reset to the current path, and its URL's current hierarchy
                // path is taken as the parent instead.
                resource.setPath(current);
                parent = resource.getHttpURL().getCurrentHierPath();
            }
            String adjusted = parent;
            if(!bypass)
            {
                if(!adjusted.endsWith("/"))
                {
                    adjusted = parent + "/";
                    parent = adjusted;
                }
            }
            else
            {
                parent = adjusted;
            }
            resource.setPath(parent);
            changeDir(new FileTransferChangeDirEvent(this, getCurrentDirectory()));
            return;
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
    }

    public Object getClient()
    {
        return null;
    }

    /**
     * Always fails. setCreatedDate below accepts the call and does nothing, and verifyTransfer
     * always fails as well.
     */
    public void setModifiedDate(String name, Date date)
        throws FileTransferException
    {
        throw new FileTransferException(strings[17]);
    }

    public void setCreatedDate(String name, Date date)
        throws FileTransferException
    {
    }

    public boolean verifyTransfer(File file, String name)
        throws FileTransferException
    {
        throw new FileTransferException(strings[12]);
    }

    /**
     * Looks up the last-modified time of one remote entry. resolveRemoteName may first change into
     * the directory part of the path, so the child lookup uses the new absolute path. The old
     * directory is restored only after the value has been read and the child closed. The long
     * value becomes a Date as milliseconds.
     */
    public Date getModifiedDate(String path)
        throws FileTransferException
    {
        String fileName = resolveRemoteName(path);
        try
        {
            WebdavResource child = resource.getChildResources().getResource(getAbsolutePath() + fileName);
            long lastModified = child.getGetLastModified();
            child.close();
            restoreSavedPath();
            return new Date(lastModified);
        }
        catch(IOException ioexception)
        {
            throw new FileTransferException(ioexception.getMessage());
        }
    }

    /**
     * Passes the store and its password to connectionManager, the same object that login calls
     * enableSecureProtocol on. The password must not be null, because it is turned into a char
     * array here; any error is wrapped.
     */
    public void setKeyStore(KeyStore store, String storePassword)
        throws FileTransferException
    {
        try
        {
            connectionManager.setKeyStore(store, storePassword.toCharArray());
            return;
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    public void setTrustStore(KeyStore store)
        throws FileTransferException
    {
        try
        {
            connectionManager.setTrustStore(store);
            return;
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    /**
     * Undoes the directory change made by resolveRemoteName. When no path was saved, it returns
     * without a remote call.
     */
    private void restoreSavedPath()
        throws FileTransferException
    {
        WebDavFileTransfer transfer = this;
        if(!FileTransferEvent.bypass)
        {
            if(!StringUtils.hasText(transfer.savedPath))
                return;
            transfer = this;
        }
        transfer.changeWorkingDirectory(savedPath);
    }

    // Changes into the directory part of the path and returns the remaining file name
    private String resolveRemoteName(String path)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        // Cleared at the start, so a restoreSavedPath after this call only moves when this call
        // changed directory.
        savedPath = "";
        String fileName = path;
        // There are three outcomes. A name with no slash is returned unchanged. A path that
        // isAbsolutePath accepts changes into its directory part and returns the last segment. A
        // path starting with ./, or containing a slash after its first character, is taken
        // relative to the current directory. With current /docs/, ./img/a.png changes into
        // /docs/img and returns a.png, while ./a.txt returns a.txt without moving.
        int state = containsSeparator(path) ? 1 : 0;
        if(!bypass)
        {
            if(state == 0)
                return fileName;
            state = isAbsolutePath(path) ? 1 : 0;
        }
        if(!bypass)
        {
            if(state != 0)
            {
                // The current directory is saved before moving, so restoreSavedPath can return to
                // it after the caller's lookup.
                savedPath = getCurrentDirectory();
                String directory = path.substring(0, path.lastIndexOf("/"));
                fileName = path.substring(path.lastIndexOf("/") + 1);
                changeWorkingDirectory(directory);
                if(!bypass)
                    return fileName;
            }
            state = path.startsWith(strings[15]) ? 1 : 0;
        }
        String current;
        if(!bypass)
        {
            if(state != 0)
                path = path.substring(2);
            current = path;
            if(bypass)
            {
                String result = current;
                return result;
            }
            state = current.indexOf("/");
        }
        if(state > 0)
        {
            String directory = path.substring(0, path.lastIndexOf("/"));
            fileName = path.substring(path.lastIndexOf("/") + 1);
            savedPath = getCurrentDirectory();
            changeWorkingDirectory(savedPath + directory);
            if(!bypass)
                return fileName;
        }
        current = path;
        fileName = current;
        return fileName;
    }

    private boolean containsSeparator(String path)
    {
        int state = path.indexOf("/");
        if(!FileTransferEvent.bypass)
            state = state >= 0 ? 1 : 0;
        return (state & 1) != 0;
    }

    /**
     * Counts a path as absolute unless the current directory occurs inside it after the first
     * character, or the path starts with ./. With current /docs/, both /other/a.txt and
     * /docs/a.txt count as absolute, while x/docs/a.txt and ./a.txt do not.
     */
    private boolean isAbsolutePath(String path)
    {
        boolean bypass = FileTransferEvent.bypass;
        int state = path.indexOf(getCurrentDirectory());
        if(!bypass)
        {
            if(state > 0)
                return false;
            state = path.startsWith(strings[15]) ? 1 : 0;
        }
        if(bypass)
            return (state & 1) != 0;
        if(state == 0)
            return true;
        return false;
    }

    /**
     * Same lookup as getModifiedDate, but returns the content length the server reports for the
     * entry. Every failure, including one from the directory change, comes back as a
     * FileTransferException carrying only the message.
     */
    public long getRemoteFileSize(String path)
        throws FileTransferException
    {
        try
        {
            String fileName = resolveRemoteName(path);
            WebdavResource child = resource.getChildResources().getResource(getAbsolutePath() + fileName);
            long contentLength = child.getGetContentLength();
            child.close();
            restoreSavedPath();
            return contentLength;
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
    }

    /**
     * Only stored. createUrl reads it at the next login, so an open session keeps using the
     * resource it already has.
     */
    public void setHost(String url)
    {
        this.url = url;
    }

    public String getHostName()
    {
        return url;
    }

    /**
     * Asks the resource for the entry's data starting at offset. The name is resolved against the
     * current absolute path without the directory handling of resolveRemoteName.
     */
    public InputStream openInputStream(String name, long offset)
        throws FileTransferException
    {
        try
        {
            return resource.getMethodData(getAbsolutePath() + name, offset);
        }
        catch(Exception exception)
        {
            throw new FileTransferException("Cannot open the remote file for reading", exception);
        }
    }

    /**
     * Accepts only an existing directory. Anything else fails through Checks.checkArgument with
     * Not a directory: followed by the path, and the local directory stays as it was.
     */
    public void changeLocalDirectory(File directory)
    {
        boolean bypass = FileTransferEvent.bypass;
        boolean valid = directory.exists();
        check:
        {
            if(!bypass)
            {
                if(!valid)
                {
                    valid = false;
                    break check;
                }
                valid = directory.isDirectory();
            }
            if(!bypass)
            {
                if(valid)
                    valid = true;
                else
                    valid = false;
            }
        }
        Checks.checkArgument(valid, strings[8] + directory.toString());
        localDirectory = directory;
    }

    /**
     * Resolved lazily on first use to the process working directory, so the session has a local
     * directory before any changeLocalDirectory call.
     */
    public File getLocalDirectory()
    {
        File directory = localDirectory;
        if(!FileTransferEvent.bypass)
        {
            if(directory == null)
                resolveLocalDirectory();
            directory = localDirectory;
        }
        return directory;
    }

    /**
     * Enumerates the local directory through FileEnumerator; uploadToDirectory reads its elements
     * as File objects.
     */
    public Enumeration listLocalFiles()
    {
        return new FileEnumerator(getLocalDirectory().toString(), "", false, true, false);
    }

    public int getPort()
    {
        return 0;
    }

    /**
     * Always ends in the exception from listDirectories, which never returns a listing.
     */
    public Enumeration listRemoteFiles()
        throws FileTransferException
    {
        return listDirectories("");
    }

    public Enumeration listDirectories(String path)
        throws FileTransferException
    {
        throw new FileTransferException(strings[13]);
    }

    /**
     * Returns the writing end of a pipe. The reading end goes to an UploadStreamThread, which
     * sends the data to the current directory plus name, starting at offset. The thread is a
     * daemon, so an unfinished stream does not keep the JVM running; append is not used. As with
     * any piped stream, writes block once the pipe buffer is full, until the worker reads.
     */
    public OutputStream openOutputStream(String name, long offset, boolean append)
        throws FileTransferException
    {
        try
        {
            String path = getAbsolutePath() + name;
            PipedOutputStream output = new PipedOutputStream();
            PipedInputStream input = new PipedInputStream(output);
            Thread thread = new UploadStreamThread(this, path, input, offset);
            thread.setDaemon(true);
            thread.start();
            return output;
        }
        catch(IOException ioexception)
        {
            throw new FileTransferException("Cannot open the remote file for writing", ioexception);
        }
    }

    public FileTransferSession duplicate()
    {
        return null;
    }

    public void setBinaryMode(boolean enabled)
    {
    }

    public boolean isLoggedIn()
    {
        return false;
    }

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public void setPort(int port)
    {
    }

    public int getServerPort()
    {
        return 0;
    }

    public void setProxyCredentials(String proxyUser, String proxyPassword)
    {
    }

    public void setProxyAddress(String proxyHost, int proxyPort)
    {
    }

    public void setProxyType(String proxyType)
    {
    }

    public void clearProxySettings()
    {
    }

    public void setRateLimit(long timeout)
    {
        this.timeout = timeout;
    }

    public long getBytesTransferred()
    {
        return timeout;
    }

    public void setUserName(String username)
    {
        this.username = username;
    }

    public String getUserName()
    {
        return username;
    }

    public void setProxy(String account)
    {
    }

    public String getLastResponse()
    {
        throw new UnsupportedOperationException(strings[14]);
    }

    /**
     * Vector allows duplicates, so a listener added twice receives every event twice.
     * removeTransferListener removes one occurrence per call.
     */
    public void addTransferListener(FileTransferListener filetransferlistener)
    {
        listeners.addElement(filetransferlistener);
    }

    /**
     * Forwards the event to each listener in order, skipping null entries; every event method
     * below uses the same loop. The loop walks the vector with an iterator, so adding or removing
     * a listener from inside a callback makes the next step throw ConcurrentModificationException.
     */
    public void changeDir(FileTransferChangeDirEvent filetransferchangedirevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.changeDir(filetransferchangedirevent);
            } else
            {
                filetransferlistener.changeDir(filetransferchangedirevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    public void commandSent(FileTransferCommandEvent filetransfercommandevent)
    {
    }

    /**
     * Connects in a fixed order. The secure protocol is enabled for the url, the resource is
     * created, the session is marked connected, basePath is read from the resource's URL, and the
     * debug setting is applied. This object is then registered for the resource's progress events,
     * and only after that are listeners told. Any failure disables the secure protocol again and
     * is rethrown with its message only.
     */
    public void login()
        throws FileTransferException
    {
        try
        {
            connectionManager.enableSecureProtocol(url);
            resource = createResource();
            connected = true;
            // All later paths are kept under this server path: changeWorkingDirectory prefixes it
            // and getCurrentDirectory strips it.
            basePath = resource.getHttpURL().getCurrentHierPath();
            WebDavFileTransfer transfer = this;
            if(!FileTransferEvent.bypass)
            {
                if(transfer.debug)
                    resource.setDebug(3);
                // Registration routes the resource's transfer progress to
                // progress(WebdavProgressEvent), which needs currentFile to be set.
                resource.addWebdavListener(this);
                transfer = this;
            }
            transfer.connected(new FileTransferConnectedEvent(this, url));
            return;
        }
        catch(Exception exception)
        {
            connectionManager.disableSecureProtocol(url);
            throw new FileTransferException(exception.getMessage());
        }
    }

    public void connected(FileTransferConnectedEvent filetransferconnectedevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.connected(filetransferconnectedevent);
            } else
            {
                filetransferlistener.connected(filetransferconnectedevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    public void createDir(FileTransferCreateDirEvent filetransfercreatedirevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.createDir(filetransfercreatedirevent);
            } else
            {
                filetransferlistener.createDir(filetransfercreatedirevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    public void deleteDir(FileTransferDeleteDirEvent filetransferdeletedirevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.deleteDir(filetransferdeletedirevent);
            } else
            {
                filetransferlistener.deleteDir(filetransferdeletedirevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    public void deleteFile(FileTransferDeleteFileEvent filetransferdeletefileevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.deleteFile(filetransferdeletefileevent);
            } else
            {
                filetransferlistener.deleteFile(filetransferdeletefileevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    /**
     * Sends a delete for the current absolute path plus name. A false result becomes an exception
     * through createException, which gives a FileTransferAccessException when the server answered
     * 403. Listeners hear of the deletion only after it succeeded. A FileTransferException is
     * rethrown as is, while other exceptions keep only their message.
     */
    public synchronized void deleteFile2(String name)
        throws FileTransferException
    {
        try
        {
            WebDavFileTransfer transfer = this;
            if(!FileTransferEvent.bypass)
            {
                if(!transfer.resource.deleteMethod(getAbsolutePath() + name))
                    throw createException(strings[11] + name);
                transfer = this;
            }
            transfer.deleteFile(new FileTransferDeleteFileEvent(this, name, getCurrentDirectory()));
            return;
        }
        catch(FileTransferException filetransferexception)
        {
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
    }

    /**
     * Marks the session disconnected before anything else. Without a resource it returns at once;
     * otherwise the resource is closed, this object is unregistered and listeners are told. The
     * finally block disables the secure protocol for the url in every case, including the early
     * return and failures.
     */
    public void close()
        throws FileTransferException
    {
        try
        {
            connected = false;
            RangedWebdavResource current = resource;
            if(!FileTransferEvent.bypass)
            {
                if(current == null)
                    return;
                resource.close();
                current = resource;
            }
            current.removeWebdavListener(this);
            disconnected(new FileTransferDisconnectedEvent(this, url));
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
        finally
        {
            connectionManager.disableSecureProtocol(url);
        }
    }

    public void disconnected(FileTransferDisconnectedEvent filetransferdisconnectedevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.disconnected(filetransferdisconnectedevent);
            } else
            {
                filetransferlistener.disconnected(filetransferdisconnectedevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    public void download(FileTransferDownloadEvent filetransferdownloadevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.download(filetransferdownloadevent);
            } else
            {
                filetransferlistener.download(filetransferdownloadevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    public File download(String name)
        throws FileTransferException
    {
        return resolveFile(name, name);
    }

    /**
     * Downloads remoteName from the current remote directory into localName under the local
     * directory, creating any missing local parent directories first. A progress event with zero
     * bytes and the file's present length is sent before the request.
     */
    public synchronized File resolveFile(String localName, String remoteName)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        File file = new File(getLocalDirectory(), localName);
        boolean failed = false;
        ensureParentDirectory(file);
        long start = System.currentTimeMillis();
        try
        {
            currentFile = file;
            progress(new FileTransferProgressEvent(this, currentFile.getName(), getAbsolutePath() + remoteName, currentFile.getAbsolutePath(), 0, 0L, 0L, currentFile.length()));
            WebDavFileTransfer transfer = this;
            if(!bypass)
            {
                if(transfer.resource.getMethod(getAbsolutePath() + remoteName, file))
                    return file;
                transfer = this;
            }
            // Reached when the resource reports failure; createException turns a 403 status into
            // the access-specific exception.
            throw transfer.createException(strings[10] + remoteName);
        }
        catch(FileTransferException filetransferexception)
        {
            failed = true;
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            failed = true;
            throw new FileTransferException(exception.getMessage());
        }
        finally
        {
            // Runs on success and failure alike: listeners get the local length, the elapsed
            // milliseconds and the failed flag. On failure the local file is deleted, which also
            // removes any file that already had that name.
            download(new FileTransferDownloadEvent(this, localName, getCurrentDirectory() + remoteName, file.getAbsolutePath(), file.length(), System.currentTimeMillis() - start, failed));
            if(!bypass && failed)
                file.delete();
        }
    }

    public void downloadTo(OutputStream outputstream, String name)
        throws FileTransferException
    {
        throw new FileTransferException(strings[16]);
    }

    /**
     * Mirrors one remote directory tree into a local subdirectory named after the last segment of
     * name. Files are downloaded by name in the current directory, and each subdirectory other
     * than ., .. or an empty name is handled by a recursive call. The loop returns early once
     * cancelTransfer has been called. The finally block restores both the remote and the local
     * directory, also after an exception.
     */
    public void downloadDirectory(String name)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String previousPath = getAbsolutePath();
        // The remote move happens before the try, so a failure here leaves nothing to restore.
        changeWorkingDirectory(getAbsolutePath() + name);
        File previousLocal = getLocalDirectory();
        try
        {
            String base = baseName(name);
            // When the last segment of the name is ., the current local directory is kept instead
            // of creating one.
            if(!base.equals(strings[0]))
                changeLocalDirectory(makeLocalDirectory(base));
            Enumeration enumeration = listCurrentDirectory();
            do
            {
                if(!enumeration.hasMoreElements())
                    return;
                Object element = this;
                if(!bypass)
                {
                    if(((WebDavFileTransfer) (element)).isBusy())
                        return;
                    element = enumeration.nextElement();
                }
                FileEntry fileentry = (FileEntry)element;
                boolean state = fileentry.isDirectory();
                if(!bypass)
                {
                    if(!state)
                    {
                        download(fileentry.getFilename());
                        if(!bypass)
                            continue;
                    }
                    state = isSelfOrParent(fileentry);
                }
                if(!state)
                    downloadDirectory(fileentry.getFilename());
            } while(!bypass);
        }
        finally
        {
            changeWorkingDirectory(previousPath);
            changeLocalDirectory(previousLocal);
        }
    }

    /**
     * Downloads a whole remote directory tree in the calling thread. It moves into path and into a
     * matching local subdirectory, collects every remote file path with listFiles2, and creates
     * local directories for the empty remote ones. It then downloads, reconnecting between
     * attempts; overwrite is not used. Both directories are restored only after a successful pass.
     */
    public void connect(String path, int retries, boolean overwrite)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String previousDirectory = getCurrentDirectory();
        changeWorkingDirectory(path);
        File previousLocal = getLocalDirectory();
        String base = baseName(path);
        if(!base.equals(strings[0]))
            changeLocalDirectory(makeLocalDirectory(base));
        Vector vector = listFiles2(path);
        // listFiles2 yields only files, so empty remote directories would be lost.
        // collectRemoteFiles finds them, and downloadBatch creates them locally.
        downloadBatch(collectRemoteFiles(path), new File(path));
        String workingDirectory = getCurrentDirectory();
        File workingLocal = getLocalDirectory();
        int succeeded = 0;
        while(true)
        {
            try
            {
                // uploadFiles removes each entry from vector after downloading it, so an attempt
                // after a reconnect continues with the files that are still left.
                uploadFiles(workingDirectory, workingLocal, overwrite, vector);
                succeeded = 1;
            }
            catch(Exception exception)
            {
                // Retry rule: when retries is zero the failure is thrown; otherwise the session is
                // closed, logged in again, and the loop goes on. With retries=2 there are three
                // attempts: the first two failures reconnect and the third failure throws.
                if(!bypass)
                {
                    if(retries == 0)
                        throw new FileTransferException(exception.getMessage());
                    close();
                }
                login();
            }
            int remaining = retries;
            retries--;
            while(true)
            {
                if(!bypass)
                {
                    // When the count taken before the decrement is positive and the attempt
                    // failed, the loop tries again. Otherwise the method returns, restoring the
                    // directories only when the last attempt succeeded.
                    if(remaining > 0 && succeeded == 0)
                        break;
                    remaining = succeeded;
                    if(bypass)
                        continue;
                }
                if(remaining != 0)
                {
                    changeWorkingDirectory(previousDirectory);
                    changeLocalDirectory(previousLocal);
                }
                return;
            }
        }
    }

    /**
     * Downloads the listed files one at a time, taking each from the head of the list. Before each
     * file it resets to the remote and local roots of the transfer. When FileUtils.getRelativePath
     * gives a non-empty path for the entry against the remote root, it moves the remote side into
     * that path and creates and enters the matching local directory. The loop returns quietly once
     * cancelled.
     */
    private void uploadFiles(String directory, File local, boolean overwrite, Vector vector)
        throws IOException, FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        File base = new File(directory);
        while(vector.size() > 0)
        {
            Object element = this;
            if(!bypass)
            {
                if(((WebDavFileTransfer) (element)).isBusy())
                    return;
                changeWorkingDirectory(directory);
                changeLocalDirectory(local);
                element = vector.elementAt(0);
            }
            String path = (String)element;
            File file = new File(path);
            String relative = FileUtils.getRelativePath(base, file);
            if(!bypass)
            {
                if(relative != null)
                {
                    if(!bypass)
                    {
                        if(!relative.equals(""))
                        {
                            changeWorkingDirectory(relative);
                            changeLocalDirectory(makeLocalDirectory(relative));
                        }
                        download(file.getName());
                        // The entry is removed only after its download has returned, so a file
                        // that failed stays at the head of the list for the next attempt.
                        vector.remove(0);
                    }
                } else
                {
                    download(file.getName());
                    vector.remove(0);
                }
            }
            if(bypass)
                break;
        }
    }

    /**
     * Creates the local directories that correspond to remote paths, using each path's relative
     * form against base; nothing is downloaded here. An empty relative path creates nothing, and
     * an IOException from the path computation is wrapped.
     */
    private void downloadBatch(Vector vector, File base)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        Enumeration enumeration = vector.elements();
        while(enumeration.hasMoreElements())
        {
            String path = (String)enumeration.nextElement();
            File file = new File(path);
            try
            {
                String relative = FileUtils.getRelativePath(base, file, false);
                if(StringUtils.hasText(relative))
                    makeLocalDirectory(relative);
            }
            catch(IOException ioexception)
            {
                throw new FileTransferException(ioexception.getMessage());
            }
            if(bypass)
                break;
        }
    }

    /**
     * Walks a local tree depth first and returns the absolute paths of every entry that is not a
     * directory, in the order listFiles gives them. Directories contribute only their contents. An
     * unreadable directory, for which listFiles returns null, adds nothing.
     */
    private Vector collectFiles(File directory)
    {
        boolean bypass = FileTransferEvent.bypass;
        Vector vector = new Vector();
        File files[] = directory.listFiles();
        int i = 0;
        while(files != null && i < files.length)
        {
            File file = files[i];
            boolean isDirectory = file.isDirectory();
            if(!bypass)
            {
                if(isDirectory)
                {
                    vector.addAll(collectFiles(file));
                    if(bypass)
                        vector.add(file.getAbsolutePath());
                } else
                {
                    vector.add(file.getAbsolutePath());
                }
            }
            i++;
            if(bypass)
                break;
        }
        return vector;
    }

    // Collects the empty remote directories below the current directory
    private Vector collectRemoteFiles(String path)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        Vector vector = new Vector();
        // The prefix gets a trailing slash unless it already ends with a slash or a backslash, so
        // recursive calls that pass path plus a name without a slash still join correctly.
        // Starting from docs, an empty subdirectory a yields docs/a, and an empty c inside a
        // non-empty b yields docs/b/c.
        boolean matches = path.endsWith("/");
        normalize:
        {
            String candidate;
            if(!bypass)
            {
                if(matches)
                    break normalize;
                candidate = path;
                if(bypass)
                {
                    path = candidate;
                    break normalize;
                }
                matches = candidate.endsWith("\\");
            }
            if(!matches)
            {
                candidate = path + "/";
                path = candidate;
            }
        }
        Enumeration enumeration = listCurrentDirectory();
        while(enumeration.hasMoreElements())
        {
            FileEntry fileentry = (FileEntry)enumeration.nextElement();
            boolean state = fileentry.isDirectory();
            entry:
            {
                if(!bypass)
                {
                    if(!state)
                        break entry;
                    state = isSelfOrParent(fileentry);
                }
                WebDavFileTransfer transfer;
                descend:
                {
                    if(!bypass)
                    {
                        if(state)
                            break entry;
                        transfer = this;
                        if(bypass)
                            break descend;
                        // isEmptyDirectory changes into the entry and back to list it. A non-empty
                        // subdirectory is therefore listed once for this test and again by the
                        // recursive call.
                        state = transfer.isEmptyDirectory(fileentry.getFilename());
                    }
                    if(state)
                    {
                        vector.add(path + fileentry.getFilename());
                        if(!bypass)
                            break entry;
                    }
                    transfer = this;
                }
                String previous = transfer.getCurrentDirectory();
                changeWorkingDirectory(fileentry.getFilename());
                vector.addAll(collectRemoteFiles(path + fileentry.getFilename()));
                changeWorkingDirectory(previous);
            }
            if(bypass)
                break;
        }
        return vector;
    }

    /**
     * Returns the paths of all non-directory entries at and below the current remote directory,
     * each formed from the session-relative directory plus the entry name, in listing order. The
     * argument is replaced by the current directory before use. With current /docs/ holding a.txt
     * and a folder img containing b.png, the result holds /docs/a.txt and /docs/img/b.png.
     */
    public synchronized Vector listFiles2(String path)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        Vector vector = new Vector();
        WebDavFileTransfer transfer = this;
        if(!bypass)
        {
            path = transfer.getCurrentDirectory();
            if(!path.endsWith("/"))
            {
                String candidate = path;
                if(!bypass)
                {
                    if(!candidate.endsWith("\\"))
                    {
                        candidate = path + "/";
                        path = candidate;
                    }
                } else
                {
                    path = candidate;
                }
            }
            transfer = this;
        }
        Enumeration enumeration = transfer.listCurrentDirectory();
        while(enumeration.hasMoreElements())
        {
            FileEntry fileentry = (FileEntry)enumeration.nextElement();
            boolean isDirectory = fileentry.isDirectory();
            entry:
            {
                if(!bypass)
                {
                    if(isDirectory)
                    {
                        // Entries named ., .. or an empty name are skipped, so the recursion never
                        // walks back into the same directory or its parent.
                        if(isSelfOrParent(fileentry))
                            break entry;
                        String previous = getCurrentDirectory();
                        changeWorkingDirectory(fileentry.getFilename());
                        vector.addAll(listFiles2(path));
                        changeWorkingDirectory(previous);
                        if(!bypass)
                            break entry;
                    }
                    vector.add(path + fileentry.getFilename());
                }
            }
            if(bypass)
                break;
        }
        return vector;
    }

    /**
     * Sets the flag that every bulk loop and worker wait loop checks and, when connected, asks the
     * resource to interrupt its current request. The flag stays set until resetCancelled, so later
     * bulk calls return at their first check.
     */
    public void cancelTransfer()
    {
        cancelled = true;
        WebDavFileTransfer transfer = this;
        if(!FileTransferEvent.bypass)
        {
            if(!transfer.connected)
                return;
            transfer = this;
        }
        transfer.resource.interrupt();
    }

    public boolean isBusy()
    {
        return cancelled;
    }

    /**
     * Creates one remote directory inside the current one. A name containing a slash is refused
     * before any request is sent. A false result from the create request goes through
     * createException, so a 403 becomes the access-specific exception, and any other exception
     * comes back with its message only. Listeners get a createDir event after success.
     */
    public void makeRemoteDirectory(String name)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        int state = name.indexOf("/");
        Exception failure;
        failed:
        {
            WebDavFileTransfer transfer;
            created:
            {
                if(!bypass)
                {
                    if(state >= 0)
                        throw new FileTransferException(strings[5]);
                    try
                    {
                        transfer = this;
                        if(bypass)
                            break created;
                        state = transfer.resource.mkcolMethod(getAbsolutePath() + name) ? 1 : 0;
                    }
                    catch(Exception exception)
                    {
                        failure = exception;
                        break failed;
                    }
                }
                try
                {
                    if(state == 0)
                        throw createException(strings[4] + name);
                    transfer = this;
                }
                catch(FileTransferException filetransferexception)
                {
                    throw filetransferexception;
                }
                catch(Exception exception)
                {
                    failure = exception;
                    break failed;
                }
            }
            try
            {
                transfer.createDir(new FileTransferCreateDirEvent(this, name, getCurrentDirectory()));
                return;
            }
            catch(Exception exception)
            {
                failure = exception;
            }
        }
        throw new FileTransferException(failure.getMessage());
    }

    /**
     * Creates every missing directory along path. A path that starts with the current absolute
     * path is cut down to the remainder; any other path is taken relative to the current
     * directory. For each segment the method tries to enter it; when that throws, it goes back,
     * creates the segment and enters it. At /dav/, the path /dav/a/b creates or enters a, then b,
     * and finally returns to /dav/.
     */
    public void makeRemoteDirectories(String path)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String previousPath = getAbsolutePath();
        String source = path;
        String prefix = previousPath;
        if(!bypass)
        {
            if(source.indexOf(prefix) == 0)
            {
                source = path;
                prefix = previousPath;
                path = source.substring(prefix.length());
            }
        } else
        {
            path = source.substring(prefix.length());
        }
        // StringTokenizer skips empty pieces, so doubled or trailing slashes add no segments.
        StringTokenizer tokenizer = new StringTokenizer(path, "/");
        while(tokenizer.hasMoreElements())
        {
            String segment = (String)tokenizer.nextElement();
            String current = getAbsolutePath();
            step:
            {
                try
                {
                    String target = segment + "/";
                    changeWorkingDirectory(getAbsolutePath() + target);
                }
                catch(FileTransferException filetransferexception)
                {
                    // the segment does not exist yet, so it is created
                    changeWorkingDirectory(current);
                    makeRemoteDirectory(segment);
                    changeWorkingDirectory(getAbsolutePath() + segment);
                    break step;
                }
                if(bypass)
                    return;
            }
            if(bypass)
                break;
        }
        // The return to the starting directory is not in a finally block, so a failure leaves the
        // session in the deepest directory reached.
        changeWorkingDirectory(previousPath);
    }

    /**
     * Returns the named directory under the local directory, creating it and any missing parents
     * when absent. The same File is returned whether or not mkdir succeeded.
     */
    public File makeLocalDirectory(String name)
    {
        File file = new File(getLocalDirectory(), name);
        ensureParentDirectory(file);
        File result = file;
        if(!FileTransferEvent.bypass)
        {
            if(!result.exists())
                file.mkdir();
            result = file;
        }
        return result;
    }

    /**
     * Downloads each element, by its toString value, into the local directory, and stops quietly
     * once cancelled.
     */
    public void downloadAll(Enumeration enumeration)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        while(enumeration.hasMoreElements())
        {
            Object obj = this;
            if(!bypass)
            {
                if(((WebDavFileTransfer) (obj)).isBusy())
                    return;
                obj = enumeration.nextElement();
            }
            String name = obj.toString();
            if(name != null)
                download(name);
            if(bypass)
                break;
        }
    }

    /**
     * Downloads the files in the current remote directory whose names the pattern accepts.
     * Directories are skipped even when they match, and an empty pattern takes every file.
     */
    public synchronized void downloadMatching(String pattern)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        NameMatcher namematcher = createFilter(pattern);
        Enumeration enumeration = listCurrentDirectory();
        while(enumeration.hasMoreElements())
        {
            Object element = this;
            if(!bypass)
            {
                if(((WebDavFileTransfer) (element)).isBusy())
                    return;
                element = enumeration.nextElement();
            }
            FileEntry fileentry = (FileEntry)element;
            String name = fileentry.getFilename();
            boolean state = fileentry.isDirectory();
            entry:
            {
                if(!bypass)
                {
                    if(state)
                        break entry;
                    state = namematcher.matches2(name);
                }
                if(state)
                    download(name);
            }
            if(bypass)
                break;
        }
    }

    /**
     * Each element must be a String naming a file in the local directory; setTransferMode uploads
     * it under the same name. The loop stops quietly once cancelled.
     */
    public void uploadAll(Enumeration enumeration)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        while(enumeration.hasMoreElements())
        {
            Object obj = this;
            if(!bypass)
            {
                if(((WebDavFileTransfer) (obj)).isBusy())
                    return;
                obj = enumeration.nextElement();
            }
            String name = (String)obj;
            if(name != null)
                setTransferMode(name);
            if(bypass)
                break;
        }
    }

    /**
     * Uploads the entries of the local directory whose names the pattern accepts. A matching
     * subdirectory is uploaded as a whole tree, because upload ends in uploadAsMode, which hands
     * directories to uploadDirectory.
     */
    public synchronized void uploadMatching(String pattern)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        NameMatcher namematcher = createFilter(pattern);
        File files[] = getLocalDirectory().listFiles();
        int i = 0;
        while(i < files.length)
        {
            boolean state = isBusy();
            if(!bypass)
            {
                if(state)
                    return;
                state = namematcher.matches2(files[i].getName());
            }
            if(state)
                upload(files[i]);
            i++;
            if(bypass)
                break;
        }
    }

    public void progress(FileTransferProgressEvent filetransferprogressevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.progress(filetransferprogressevent);
            } else
            {
                filetransferlistener.progress(filetransferprogressevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    /**
     * Adapts the resource's progress report to a FileTransferProgressEvent. The source, file name
     * and path are kept, the local path is taken from currentFile, and the byte count is passed
     * twice alongside the total.
     */
    public void progress(WebdavProgressEvent webdavprogressevent)
    {
        progress(new FileTransferProgressEvent(webdavprogressevent.getSource(), webdavprogressevent.getFileName(), webdavprogressevent.getPath(), currentFile.getAbsolutePath(), 0, webdavprogressevent.getBytes(), webdavprogressevent.getBytes(), webdavprogressevent.getTotalBytes()));
    }

    public void removeTransferListener(FileTransferListener filetransferlistener)
    {
        listeners.removeElement(filetransferlistener);
    }

    public void renameFile(FileTransferRenameFileEvent filetransferrenamefileevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.renameFile(filetransferrenamefileevent);
            } else
            {
                filetransferlistener.renameFile(filetransferrenamefileevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    /**
     * Renames an entry of the current remote directory. It first scans the children for one whose
     * getName() equals the absolute source path; when that child is a collection, both paths get a
     * trailing slash before the move. When no child matches, the move is sent with the plain
     * paths. A false result from the move goes through createException, and listeners hear of the
     * rename only after success.
     */
    public synchronized void renameFile3(String oldName, String newName)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String source = getAbsolutePath() + oldName;
        String target = getAbsolutePath() + newName;
        try
        {
            WebdavResource resources[] = resource.listWebdavResources();
            int i = 0;
            int length = resources.length;
            WebDavFileTransfer transfer;
            while(true)
            {
                boolean state;
                moved:
                {
                    scan:
                    {
                        if(i < length)
                        {
                            WebdavResource child = resources[i];
                            if(!bypass)
                            {
                                state = child.getName().equals(source);
                                if(bypass)
                                    break moved;
                                if(state)
                                {
                                    state = child.isCollection();
                                    if(bypass)
                                        break moved;
                                    if(!state)
                                        break scan;
                                    source = source + "/";
                                    target = target + "/";
                                    if(!bypass)
                                        break scan;
                                }
                                i++;
                            }
                            if(!bypass)
                                continue;
                        }
                    }
                    transfer = this;
                    if(bypass)
                        break;
                    state = transfer.resource.moveMethod(source, target);
                }
                if(!state)
                    throw createException(strings[19] + oldName);
                transfer = this;
                break;
            }
            transfer.renameFile(new FileTransferRenameFileEvent(this, oldName, newName, getCurrentDirectory()));
            return;
        }
        catch(FileTransferException filetransferexception)
        {
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
    }

    /**
     * Must be called after cancelTransfer and before any further bulk transfer, because the loops
     * return as soon as isBusy is true.
     */
    public void resetCancelled()
    {
        cancelled = false;
    }

    public void responseReceived(FileTransferResponseEvent filetransferresponseevent)
    {
    }

    public void resumeDownloadAt(String name, long offset)
        throws FileTransferException
    {
        appendFile(name, name, offset);
    }

    /**
     * Fetches the rest of a remote file into a local file, from offset up to the last byte. With a
     * 1000-byte file, offset 400 asks for bytes 400 to 999, while offset 1000 or more returns
     * without a request. The remote size comes from getRemoteFileSize, which may step into and
     * back out of the file's directory.
     */
    public void appendFile(String localName, String remoteName, long offset)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        int failed = 0;
        File file = new File(getLocalDirectory(), localName);
        currentFile = file;
        long size = getRemoteFileSize(remoteName);
        long start = System.currentTimeMillis();
        try
        {
            long end = size - 1L;
            int comparison = offset < end ? -1 : offset == end ? 0 : 1;
            WebDavFileTransfer transfer;
            check:
            {
                if(!bypass)
                {
                    // This early return is inside the try, so listeners still get a download
                    // event, marked as not failed.
                    if(comparison > 0)
                        return;
                    transfer = this;
                    if(bypass)
                        break check;
                    comparison = transfer.resource.getMethod(getAbsolutePath() + remoteName, file, offset, end, size) ? 1 : 0;
                }
                if(comparison != 0)
                    return;
                transfer = this;
            }
            throw transfer.createException(strings[10] + remoteName);
        }
        catch(FileTransferException filetransferexception)
        {
            failed = 1;
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            failed = 1;
            throw new FileTransferException(exception.getMessage());
        }
        finally
        {
            // The event reports the full remote size, not the number of bytes fetched. On failure
            // the local file is deleted only when it is empty, so a partial file remains for a
            // later resume.
            download(new FileTransferDownloadEvent(this, localName, getCurrentDirectory() + remoteName, file.getAbsolutePath(), size, System.currentTimeMillis() - start, failed != 0));
            int state = failed;
            if(!bypass && state != 0)
            {
                long length = file.length();
                state = length < 0L ? -1 : length == 0L ? 0 : 1;
                if(state == 0)
                    file.delete();
            }
        }
    }

    /**
     * Sends the part of a local file from offset to its last byte to the same name in the current
     * remote directory. An offset past the last byte returns before the try, so no upload event is
     * sent in that case. The upload event reports -1 bytes on failure and the file length
     * otherwise.
     */
    public void resumeUpload(File file, long offset)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        long end = file.length() - 1L;
        int state = offset < end ? -1 : offset == end ? 0 : 1;
        if(!bypass)
        {
            if(state > 0)
                return;
            state = 0;
        }
        int failed = state;
        String name = file.getName();
        long start = System.currentTimeMillis();
        try
        {
            currentFile = file;
            WebDavFileTransfer transfer = this;
            if(!bypass)
            {
                if(transfer.resource.putMethod(getAbsolutePath() + name, file, offset, end, file.length()))
                    return;
                transfer = this;
            }
            throw transfer.createException(strings[2] + name);
        }
        catch(FileTransferException filetransferexception)
        {
            failed = 1;
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            failed = 1;
            throw new FileTransferException(exception.getMessage());
        }
        finally
        {
            upload(new FileTransferUploadEvent(this, file.getName(), getCurrentDirectory() + name, file.getAbsolutePath(), failed != 0 ? -1L : file.length(), System.currentTimeMillis() - start));
        }
    }

    /**
     * Treats path as a local file and sends it to the server from offset through resumeUpload.
     */
    public void resumeDownload(String path, long offset)
        throws FileTransferException
    {
        resumeUpload(new File(path), offset);
    }

    public void upload(FileTransferUploadEvent filetransferuploadevent)
    {
        Iterator iterator = listeners.iterator();
        do
        {
            if(!iterator.hasNext())
                break;
            FileTransferListener filetransferlistener = (FileTransferListener)iterator.next();
            if(!FileTransferEvent.bypass)
            {
                if(filetransferlistener == null)
                    continue;
                filetransferlistener.upload(filetransferuploadevent);
            } else
            {
                filetransferlistener.upload(filetransferuploadevent);
            }
        } while(!FileTransferEvent.bypass);
    }

    /**
     * Writes the bytes to path exactly as given, without the current directory in front, unlike
     * the file uploads. The upload event has an empty local path and reports the array length on
     * success or -1 on failure.
     */
    public void uploadBytes(byte data[], String path)
        throws FileTransferException
    {
        int failed = 0;
        long start = System.currentTimeMillis();
        try
        {
            WebDavFileTransfer transfer = this;
            if(!FileTransferEvent.bypass)
            {
                if(transfer.resource.putMethod(path, data))
                    return;
                transfer = this;
            }
            throw transfer.createException(strings[3]);
        }
        catch(FileTransferException filetransferexception)
        {
            failed = 1;
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            failed = 1;
            throw new FileTransferException(exception);
        }
        finally
        {
            upload(new FileTransferUploadEvent(this, path, getCurrentDirectory(), "", failed != 0 ? -1L : data.length, System.currentTimeMillis() - start));
        }
    }

    /**
     * append is ignored; the call is the same as uploadBytes.
     */
    public void uploadBytesMode(byte data[], String path, boolean append)
        throws FileTransferException
    {
        uploadBytes(data, path);
    }

    public synchronized void upload(File file)
        throws FileTransferException
    {
        uploadFileMode(file, false);
    }

    /**
     * Uploads the file called name in the local directory under the same remote name. The chain
     * through uploadNamed and uploadNamedAs ends in uploadAsMode, which does not use the append
     * flag passed along it.
     */
    public synchronized void setTransferMode(String name)
        throws FileTransferException
    {
        uploadNamed(name, false);
    }

    public synchronized void uploadNamed(String name, boolean append)
        throws FileTransferException
    {
        uploadNamedAs(name, name, append);
    }

    public void uploadNamedAs(String localName, String remoteName)
        throws FileTransferException
    {
        uploadNamedAs(localName, remoteName, false);
    }

    public synchronized void uploadNamedAs(String localName, String remoteName, boolean append)
        throws FileTransferException
    {
        uploadAsMode(new File(getLocalDirectory(), localName), remoteName, append);
    }

    public synchronized void uploadFileMode(File file, boolean append)
        throws FileTransferException
    {
        uploadAsMode(file, file.getName(), append);
    }

    public synchronized void uploadAs(File file, String remoteName)
        throws FileTransferException
    {
        uploadAsMode(file, remoteName, false);
    }

    /**
     * Central single-file upload. A directory is handed to uploadDirectory, which uploads it under
     * its own name and ignores remoteName; no upload event is sent for the directory here. A file
     * is sent to the current absolute path plus remoteName after a zero-byte progress event. The
     * finally block then reports -1 bytes on failure or the file length on success.
     */
    public synchronized void uploadAsMode(File file, String remoteName, boolean append)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        boolean isDirectory = file.isDirectory();
        if(!bypass)
        {
            if(isDirectory)
            {
                uploadDirectory(file);
                return;
            }
            isDirectory = false;
        }
        boolean failed = isDirectory;
        long start = System.currentTimeMillis();
        try
        {
            currentFile = file;
            progress(new FileTransferProgressEvent(this, currentFile.getName(), getAbsolutePath() + remoteName, currentFile.getAbsolutePath(), 0, 0L, 0L, currentFile.length()));
            WebDavFileTransfer transfer = this;
            if(!bypass)
            {
                if(transfer.resource.putMethod(getAbsolutePath() + remoteName, file))
                    return;
                transfer = this;
            }
            throw transfer.createException(strings[2] + file.getName());
        }
        catch(FileTransferException filetransferexception)
        {
            failed = true;
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            failed = true;
            throw new FileTransferException(exception.getMessage(), exception);
        }
        finally
        {
            upload(new FileTransferUploadEvent(this, file.getName(), getCurrentDirectory() + remoteName, file.getAbsolutePath(), failed ? -1L : file.length(), System.currentTimeMillis() - start));
        }
    }

    /**
     * Uploads the file under a temporary name and then renames it, so the final name is only
     * written after the whole upload has succeeded. An empty suffix means a plain upload. A suffix
     * starting with a dot is appended as is, and any other suffix gets a dot first: a.txt with
     * .part gives a.txt.part, and with tmp gives a.txt.tmp.
     */
    public void downloadFileTo(String suffix, File file)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        boolean state = StringUtils.hasText(suffix);
        String temporaryName;
        named:
        {
            String candidate;
            joined:
            {
                if(!bypass)
                {
                    if(!state)
                    {
                        uploadFileMode(file, false);
                        return;
                    }
                    candidate = suffix;
                    if(bypass)
                        break joined;
                    state = candidate.startsWith(".");
                }
                if(state)
                {
                    temporaryName = file.getName() + suffix;
                    if(!bypass)
                        break named;
                }
                candidate = file.getName() + "." + suffix;
            }
            temporaryName = candidate;
        }
        uploadAs(file, temporaryName);
        // After a cancellation the temporary file is left on the server. Otherwise any existing
        // file with the final name is deleted first, with a failure here ignored, and the
        // temporary file is renamed to the final name.
        if(!isBusy())
        {
            String name = file.getName();
            try
            {
                deleteFile2(name);
            }
            catch(FileTransferException filetransferexception) { }
            renameFile3(temporaryName, name);
        }
        if(!bypass)
            return;
        uploadFileMode(file, false);
    }

    public void uploadDirectory(File file)
        throws FileTransferException
    {
        uploadToDirectory(file, null);
    }

    /**
     * Uploads a local directory tree under its own name in the current remote directory, ignoring
     * a failure to create the remote directory. Files go through downloadFileTo with the given
     * suffix, so each one uses the temporary-name-and-rename scheme when the suffix has text.
     * Subdirectories other than ., .. or an empty name recurse. The loop returns once cancelled,
     * and the finally block restores both directories.
     */
    public void uploadToDirectory(File directory, String suffix)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        boolean valid = directory.exists();
        check:
        {
            if(!bypass)
            {
                if(!valid)
                {
                    valid = false;
                    break check;
                }
                valid = directory.isDirectory();
            }
            if(!bypass)
            {
                if(valid)
                    valid = true;
                else
                    valid = false;
            }
        }
        Checks.checkArgument(valid, strings[8] + directory.getAbsolutePath());
        try
        {
            makeRemoteDirectory(directory.getName());
        }
        catch(FileTransferException filetransferexception) { }
        String previousPath = getAbsolutePath();
        File previousLocal = null;
        try
        {
            // The previous local directory is only read after this remote move succeeds, which is
            // why it starts as null.
            changeWorkingDirectory(getAbsolutePath() + directory.getName() + "/");
            previousLocal = getLocalDirectory();
            changeLocalDirectory(directory);
            Enumeration enumeration = listLocalFiles();
            do
            {
                if(!enumeration.hasMoreElements())
                    return;
                Object element = this;
                if(!bypass)
                {
                    if(((WebDavFileTransfer) (element)).isBusy())
                        return;
                    element = enumeration.nextElement();
                }
                File file = (File)element;
                boolean state = file.isFile();
                if(!bypass)
                {
                    if(state)
                    {
                        downloadFileTo(suffix, file);
                        if(!bypass)
                            continue;
                    }
                    state = isDotEntry(file);
                }
                if(!state)
                    uploadToDirectory(file, suffix);
            } while(!bypass);
        }
        finally
        {
            changeWorkingDirectory(previousPath);
            changeLocalDirectory(previousLocal);
        }
    }

    /**
     * Sequential tree upload with reconnect and retry. After creating and entering the remote
     * directory and entering the local one, it gathers every file path with collectFiles and
     * creates remote directories for the empty local ones. It then runs uploadEntries under the
     * same retry rule as connect, so retries=2 allows three attempts; overwrite is not used.
     */
    public void uploadWithOptions(File directory, int retries, boolean overwrite, String suffix)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        boolean valid = directory.exists();
        check:
        {
            if(!bypass)
            {
                if(!valid)
                {
                    valid = false;
                    break check;
                }
                valid = directory.isDirectory();
            }
            if(!bypass)
            {
                if(valid)
                    valid = true;
                else
                    valid = false;
            }
        }
        Checks.checkArgument(valid, strings[8] + directory.getAbsolutePath());
        try
        {
            makeRemoteDirectory(directory.getName());
        }
        catch(FileTransferException filetransferexception) { }
        String previousDirectory = getCurrentDirectory();
        changeWorkingDirectory(directory.getName());
        File previousLocal = getLocalDirectory();
        changeLocalDirectory(directory);
        Vector files = collectFiles(directory);
        String workingDirectory = getCurrentDirectory();
        // Empty local directories hold no files and so are absent from collectFiles.
        // deleteDirectoryTree creates them remotely before any file is sent.
        deleteDirectoryTree(FileUtils.listEmptyDirectories(directory), directory);
        int succeeded = 0;
        while(true)
        {
            try
            {
                // uploadEntries leaves the list untouched, so each attempt after a reconnect
                // starts again from the first file.
                uploadEntries(files, workingDirectory, directory, suffix, overwrite);
                succeeded = 1;
            }
            catch(Exception exception)
            {
                if(!bypass)
                {
                    if(retries == 0)
                        throw new FileTransferException(exception.getMessage());
                    close();
                }
                login();
            }
            int remaining = retries;
            retries--;
            while(true)
            {
                if(!bypass)
                {
                    if(remaining > 0 && succeeded == 0)
                        break;
                    remaining = succeeded;
                    if(bypass)
                        continue;
                }
                if(remaining != 0)
                {
                    changeWorkingDirectory(previousDirectory);
                    changeLocalDirectory(previousLocal);
                }
                return;
            }
        }
    }

    /**
     * Uploads each listed file into the remote directory that matches its relative path. For every
     * entry it first returns to the remote root of the transfer, so relative paths always start
     * from there. The first time a relative path is seen, createDirectoryTree creates and enters
     * each level; later entries with the same relative path only change into it. Files are sent
     * through downloadFileTo with the suffix, and the record of created paths lives only for this
     * call.
     */
    private void uploadEntries(Vector vector, String directory, File base, String suffix, boolean overwrite)
        throws FileTransferException, IOException
    {
        boolean bypass = FileTransferEvent.bypass;
        Vector createdDirectories = new Vector();
        Iterator iterator = vector.iterator();
        while(iterator.hasNext())
        {
            Object element = this;
            if(!bypass)
            {
                if(((WebDavFileTransfer) (element)).isBusy())
                    return;
                element = iterator.next();
            }
            String path = (String)element;
            File file = new File(path);
            changeWorkingDirectory(directory);
            String relative = FileUtils.getRelativePath(base, file);
            boolean state = StringUtils.hasText(relative);
            if(!bypass)
            {
                if(state)
                {
                    WebDavFileTransfer transfer = this;
                    if(!bypass)
                    {
                        if(transfer.addUniqueEntry(createdDirectories, relative))
                        {
                            createDirectoryTree(relative);
                            if(bypass)
                            {
                                transfer = this;
                                transfer.changeWorkingDirectory(relative);
                            }
                        } else
                        {
                            transfer = this;
                            transfer.changeWorkingDirectory(relative);
                        }
                    } else
                    {
                        transfer.changeWorkingDirectory(relative);
                    }
                }
                state = file.isFile();
            }
            if(state)
                downloadFileTo(suffix, file);
            if(bypass)
                break;
        }
    }

    /**
     * Adds path to vector and returns true, unless an entry with the same last name and the same
     * parent is already there; in that case it returns false, and two null parents count as equal.
     * With a/b already present, a/b returns false, while x/b and b are both added.
     */
    private boolean addUniqueEntry(Vector vector, String path)
    {
        boolean bypass = FileTransferEvent.bypass;
        File file = new File(path);
        String parent = file.getParent();
        Iterator iterator = vector.iterator();
        boolean sameName;
        while(iterator.hasNext())
        {
            File other = new File((String)iterator.next());
            String otherParent = other.getParent();
            String value = file.getName();
            entry:
            {
                if(!bypass)
                {
                    sameName = value.equals(other.getName());
                    if(bypass)
                        return sameName;
                    if(!sameName)
                        break entry;
                    value = otherParent;
                }
                boolean duplicate;
                if(!bypass)
                {
                    if(value == null)
                    {
                        value = parent;
                        if(!bypass)
                        {
                            if(value == null)
                            {
                                duplicate = false;
                                return duplicate;
                            }
                            value = otherParent;
                        }
                    } else
                    {
                        value = otherParent;
                    }
                }
                if(!bypass)
                {
                    if(value == null)
                        break entry;
                    value = otherParent;
                }
                duplicate = value.equals(parent);
                if(bypass)
                    return duplicate;
                if(duplicate)
                {
                    duplicate = false;
                    return duplicate;
                }
            }
            if(bypass)
                break;
        }
        vector.add(path);
        sameName = true;
        return sameName;
    }

    /**
     * Creates the remote directories that correspond to the given local paths, each as its path
     * relative to base. After each one it returns to the starting directory, so the next one
     * starts from the same place. The starting directory gets a trailing slash unless it ends with
     * a slash or a backslash, and an IOException from the path computation is wrapped.
     */
    private void deleteDirectoryTree(Vector vector, File base)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        try
        {
            Enumeration enumeration = vector.elements();
            String current = getCurrentDirectory();
            boolean state = current.endsWith("/");
            int ready;
            if(!bypass)
            {
                if(!state)
                {
                    state = current.endsWith("\\");
                    if(!bypass)
                    {
                        if(!state)
                        {
                            current = current + "/";
                            ready = 0;
                        } else
                        {
                            ready = 0;
                        }
                    } else
                    {
                        ready = 1;
                    }
                } else
                {
                    ready = 0;
                }
            } else
            {
                ready = 1;
            }
            while(true)
            {
                if(ready != 0)
                {
                    if(state)
                    {
                        String path = (String)enumeration.nextElement();
                        createDirectoryTree(FileUtils.getRelativePath(base, new File(path), false));
                        changeWorkingDirectory(current);
                        if(!bypass && !bypass)
                        {
                            ready = 0;
                            continue;
                        }
                    }
                    return;
                }
                state = enumeration.hasMoreElements();
                ready = 1;
            }
        }
        catch(IOException ioexception)
        {
            throw new FileTransferException(ioexception.getMessage());
        }
    }

    /**
     * Creates and enters each level of a relative path from the top down: for a/b it creates and
     * enters a, then creates b inside it and enters that. A failed create, for example of an
     * existing directory, is ignored, but a failure to enter the directory throws.
     */
    private void createDirectoryTree(String path)
        throws FileTransferException
    {
        File file = new File(path);
        String name = file.getParent();
        if(!FileTransferEvent.bypass)
        {
            if(name != null)
                createDirectoryTree(file.getParent());
            name = file.getName();
        }
        String directory = name;
        try
        {
            makeRemoteDirectory(directory);
        }
        catch(FileTransferException filetransferexception) { }
        changeWorkingDirectory(directory);
    }

    /**
     * Uses find, so the expression may match anywhere in the name: log matches catalog.txt unless
     * the expression is anchored. An invalid expression comes back as a FileTransferException
     * carrying the PatternSyntaxException message.
     */
    private static boolean matchesPattern(String text, String regex)
        throws FileTransferException
    {
        try
        {
            return Pattern.compile(regex).matcher(text).find();
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
    }

    /**
     * Deletes every entry of the current remote directory in whose name the regular expression
     * finds a match. Matching directories go through removeRemoteDirectory without recursion, so
     * their files are deleted, and the directory itself only when nothing else remains. Matching
     * files are deleted directly. The listing is taken once up front, and the loop stops once
     * cancelled.
     */
    public synchronized void deleteRemoteMatching(String regex)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        Enumeration enumeration = listCurrentDirectory();
        while(enumeration.hasMoreElements())
        {
            Object element = this;
            if(!bypass)
            {
                if(((WebDavFileTransfer) (element)).isBusy())
                    return;
                element = enumeration.nextElement();
            }
            FileEntry fileentry = (FileEntry)element;
            String name = fileentry.getFilename();
            boolean state = matchesPattern(name, regex);
            entry:
            {
                if(!bypass)
                {
                    if(!state)
                        break entry;
                    state = fileentry.isDirectory();
                }
                if(state)
                {
                    removeRemoteDirectory(name);
                    if(bypass)
                        deleteFile2(name);
                } else
                {
                    deleteFile2(name);
                }
            }
            if(bypass)
                break;
        }
    }

    /**
     * Sends the local file at path to the current remote directory through computeChecksum and
     * uploadStream, and returns the remote name actually used.
     */
    public String getRemoteLink(String path)
        throws FileTransferException
    {
        return computeChecksum(new File(path));
    }

    /**
     * Opens the file, streams it to the server under a name chosen by uploadStream, and closes the
     * stream quietly in every case; any failure is wrapped with its message.
     */
    public String computeChecksum(File file)
        throws FileTransferException
    {
        FileInputStream stream = null;
        try
        {
            stream = new FileInputStream(file);
            return uploadStream(stream, file.getName());
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage());
        }
        finally
        {
            IoUtils.closeQuietly(stream);
        }
    }

    /**
     * Picks a name that does not clash with the listing, sends the stream there and returns that
     * name. The upload event in the finally block always reports 0 bytes and an empty local path,
     * and carries the chosen name once one has been picked.
     */
    public synchronized String uploadStream(InputStream inputstream, String name)
        throws FileTransferException
    {
        long start = System.currentTimeMillis();
        try
        {
            try
            {
                String targetName = uniqueNameFor(name);
                if(!FileTransferEvent.bypass)
                {
                    name = targetName;
                    if(!resource.putMethod(getAbsolutePath() + name, inputstream))
                        throw createException(strings[2] + name);
                    targetName = name;
                }
                return targetName;
            }
            catch(FileTransferException filetransferexception)
            {
                throw filetransferexception;
            }
            catch(Exception exception)
            {
                throw new FileTransferException(exception.getMessage());
            }
        }
        finally
        {
            upload(new FileTransferUploadEvent(this, name, getCurrentDirectory(), "", 0L, System.currentTimeMillis() - start));
        }
    }

    /**
     * Joins basePath and the session-relative directory, then drops leading characters one at a
     * time while the result starts with two slashes. With basePath / and directory /docs/ this
     * gives /docs/ instead of //docs/; with basePath /dav it gives /dav/docs/.
     */
    public String getAbsolutePath()
    {
        boolean bypass = FileTransferEvent.bypass;
        String path = basePath + getCurrentDirectory();
        String result;
        while(path.startsWith(strings[18]))
        {
            result = path.substring(1, path.length());
            if(bypass)
                return result;
            path = result;
            if(bypass)
                break;
        }
        result = path;
        return result;
    }

    /**
     * Treats ., .. and an empty name as entries that are not real children, so recursive walks
     * skip them.
     */
    private static boolean isDotEntry(File file)
    {
        boolean bypass = FileTransferEvent.bypass;
        String name = file.getName();
        boolean matches = name.equals(".");
        if(!bypass)
        {
            if(!matches)
            {
                matches = name.equals("..");
                if(bypass)
                    return matches;
                if(!matches)
                {
                    matches = name.equals("");
                    if(bypass)
                        return matches;
                    if(!matches)
                        return false;
                }
            }
            matches = true;
        }
        return matches;
    }

    /**
     * Same test as isDotEntry, applied to the name of a remote FileEntry.
     */
    private static boolean isSelfOrParent(FileEntry fileentry)
    {
        boolean bypass = FileTransferEvent.bypass;
        String name = fileentry.getFilename();
        boolean matches = name.equals(".");
        if(!bypass)
        {
            if(!matches)
            {
                matches = name.equals("..");
                if(bypass)
                    return matches;
                if(!matches)
                {
                    matches = name.equals("");
                    if(bypass)
                        return matches;
                    if(!matches)
                        return false;
                }
            }
            matches = true;
        }
        return matches;
    }

    /**
     * Returns the last segment of a path that may use either separator, after trimming and
     * dropping one trailing separator: docs/img/ gives img, and a\b gives b. An empty string comes
     * back empty, and a lone slash comes back unchanged. Callers compare the result with . to
     * decide whether to create a local subdirectory.
     */
    private String baseName(String path)
    {
        boolean bypass = FileTransferEvent.bypass;
        String trimmed = path.trim();
        String result = trimmed;
        if(!bypass)
        {
            unchanged:
            {
                if(!result.equals(""))
                {
                    boolean matches = trimmed.equals("/");
                    int position;
                    stripped:
                    {
                        String candidate;
                        if(!bypass)
                        {
                            if(matches)
                                break unchanged;
                            candidate = trimmed;
                            if(bypass)
                            {
                                trimmed = candidate;
                                position = trimmed.indexOf("/");
                                break stripped;
                            }
                            matches = candidate.endsWith("/");
                        }
                        if(!matches)
                        {
                            position = trimmed.endsWith("\\") ? 1 : 0;
                            if(!bypass)
                            {
                                if(position != 0)
                                {
                                    candidate = trimmed.substring(0, trimmed.length() - 1);
                                    trimmed = candidate;
                                }
                                position = trimmed.indexOf("/");
                            }
                        } else
                        {
                            candidate = trimmed.substring(0, trimmed.length() - 1);
                            trimmed = candidate;
                            position = trimmed.indexOf("/");
                        }
                    }
                    int missing = -1;
                    String value;
                    if(!bypass)
                    {
                        if(position != missing)
                            return trimmed.substring(trimmed.lastIndexOf("/") + 1);
                        value = trimmed;
                        if(bypass)
                            return value;
                        position = value.indexOf("\\");
                        missing = -1;
                    }
                    if(position != missing)
                        return trimmed.substring(trimmed.lastIndexOf("\\") + 1);
                    value = trimmed;
                    return value;
                }
            }
            result = trimmed;
        }
        return result;
    }

    /**
     * Changes into name, lists it without a filter, and reports whether every entry is ., .. or an
     * empty name, which includes a listing with no entries at all. The previous directory is
     * restored in every case.
     */
    private boolean isEmptyDirectory(String name)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String previousPath = getAbsolutePath();
        changeWorkingDirectory(previousPath + name);
        try
        {
            Enumeration enumeration = listNames("");
            boolean state;
            while(enumeration.hasMoreElements())
            {
                state = isSelfOrParent((FileEntry)enumeration.nextElement());
                if(bypass)
                    return state;
                if(bypass)
                    return state;
                if(!state)
                {
                    state = false;
                    return state;
                }
                if(bypass)
                    break;
            }
            state = true;
            return state;
        }
        finally
        {
            changeWorkingDirectory(previousPath);
        }
    }

    /**
     * Joins the fields with single spaces; an empty array gives an empty string.
     */
    private String joinPath(String fields[])
    {
        boolean bypass = FileTransferEvent.bypass;
        StringBuffer stringbuffer = new StringBuffer();
        int i = 0;
        while(i < fields.length)
        {
            if(i > 0)
                stringbuffer.append(strings[23]);
            stringbuffer.append(fields[i]);
            i++;
            if(bypass)
                break;
        }
        return stringbuffer.toString();
    }

    /**
     * Finds a free name by appending a counter. The candidate is name plus counter. When some
     * entry already has that name, the search restarts with counter 1 if the counter was empty, or
     * with the counter plus one otherwise, and the first free candidate wins. Given entries a.txt
     * and a.txt1, the name a.txt becomes a.txt2; the counter goes after the whole name, extension
     * included.
     */
    private String uniqueName(String name, List entries, String counter)
    {
        boolean bypass = FileTransferEvent.bypass;
        String candidate = name + counter;
        String result;
        for(FileEntry fileentry : (List<FileEntry>)entries)
        {
            result = fileentry.getFilename();
            if(bypass)
                return result;
            boolean matches = result.equals(candidate);
            entry:
            {
                String next;
                numbered:
                {
                    if(!bypass)
                    {
                        if(!matches)
                            break entry;
                        next = counter;
                        if(bypass)
                            break numbered;
                        matches = StringUtils.hasText(next);
                    }
                    if(matches)
                    {
                        int number = Integer.parseInt(counter);
                        number++;
                        candidate = uniqueName(name, entries, Integer.toString(number));
                        if(!bypass)
                            break;
                    }
                    next = uniqueName(name, entries, "1");
                }
                candidate = next;
                if(!bypass)
                    break;
            }
            if(bypass)
                break;
        }
        result = candidate;
        return result;
    }

    /**
     * Uses as entries what listNames returns when the name itself is the filter pattern. It starts
     * with an empty counter, so a free name is used unchanged.
     */
    private String uniqueNameFor(String name)
        throws FileTransferException
    {
        return uniqueName(name, Collections.list(listNames(name)), "");
    }

    /**
     * Creates the missing ancestors of file from the top down, parent before child. file must have
     * a parent path, because that parent path is passed straight to new File.
     */
    private void ensureParentDirectory(File file)
    {
        String parentPath = file.getParent();
        File parent = new File(parentPath);
        boolean exists = parent.exists();
        if(!FileTransferEvent.bypass && !exists)
        {
            ensureParentDirectory(parent);
            parent.mkdir();
        }
    }

    /**
     * Copies what the listing needs out of a resource before it is closed: the last path segment
     * as the name, whether it is a collection, its content length, and its last-modified time as a
     * Date.
     */
    private FileEntry toEntry(WebdavResource webdavresource)
    {
        FileEntry fileentry = new FileEntry();
        fileentry.setFilename(lastPathSegment(webdavresource.getName()));
        fileentry.setDirectory(webdavresource.isCollection());
        fileentry.setFilesize(webdavresource.getGetContentLength());
        fileentry.setDate(new Date(webdavresource.getGetLastModified()));
        return fileentry;
    }

    /**
     * Splits on / and returns the last piece, so /dav/docs/a.txt gives a.txt; a path with no
     * pieces gives an empty string.
     */
    private String lastPathSegment(String path)
    {
        String parts[] = StringUtils.split(path, "/", false);
        String result[] = parts;
        if(!FileTransferEvent.bypass)
        {
            if(result.length <= 0)
                return "";
            result = parts;
        }
        return result[parts.length - 1];
    }

    /**
     * Empties a remote directory and then, depending on recursive, removes it. Inside the
     * directory every file is deleted, and subdirectories are handled by recursive calls only when
     * recursive is true. After returning to the starting directory, a recursive call deletes name
     * plus / outright. A non-recursive call deletes the directory only if isEmptyDirectory finds
     * nothing left, which is not the case when subdirectories remain.
     */
    private void deleteRecursive(String name, boolean recursive)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        String previousPath = getAbsolutePath();
        try
        {
            if(!bypass)
            {
                // One trailing slash is dropped, so name plus / later ends in exactly one slash.
                if(name.endsWith("/"))
                    name = name.substring(0, name.length() - 1);
                changeWorkingDirectory(getAbsolutePath() + name + "/");
            }
            Enumeration enumeration = listNames("");
            do
            {
                if(!enumeration.hasMoreElements())
                    break;
                FileEntry fileentry = (FileEntry)enumeration.nextElement();
                boolean state = fileentry.isDirectory();
                if(!bypass)
                {
                    if(!state)
                    {
                        deleteFile2(fileentry.getFilename());
                        if(!bypass)
                            continue;
                    }
                    state = recursive;
                }
                if(!bypass)
                {
                    if(!state)
                        continue;
                    state = isSelfOrParent(fileentry);
                }
                if(!state)
                    deleteRecursive(fileentry.getFilename(), recursive);
            } while(!bypass);
        }
        finally
        {
            changeWorkingDirectory(previousPath);
        }
        boolean state = name.equals("..");
        if(!bypass)
        {
            if(!state)
            {
                state = name.equals(strings[0]);
                if(!bypass)
                {
                    if(!state)
                    {
                        state = recursive;
                        if(!bypass)
                        {
                            if(state)
                            {
                                deleteFile2(name + "/");
                                if(!bypass)
                                    return;
                            }
                            state = recursive;
                        }
                    } else
                    {
                        state = recursive;
                    }
                }
            } else
            {
                state = recursive;
            }
        }
        WebDavFileTransfer transfer;
        String target;
        if(!bypass)
        {
            if(state)
                return;
            transfer = this;
            target = name;
            if(bypass)
            {
                transfer.deleteFile2(target);
                return;
            }
            state = transfer.isEmptyDirectory(target);
        }
        if(!state)
            return;
        transfer = this;
        target = name;
        transfer.deleteFile2(target);
    }

    /**
     * Takes the process working directory in canonical form, with backslashes turned into forward
     * slashes. It locks the same monitor as the synchronized methods.
     */
    private void resolveLocalDirectory()
    {
        synchronized(this)
        {
            File file = new File("");
            String path = "";
            try
            {
                path = file.getCanonicalPath().replace('\\', '/');
            }
            catch(IOException ioexception) { }
            localDirectory = new File(path);
        }
    }

    /**
     * Builds the URL for the stored address and attaches the username and password only when the
     * username has text.
     */
    private RangedWebdavResource createResource()
        throws Exception
    {
        HttpURL httpurl = createUrl();
        if(StringUtils.hasText(username))
            httpurl.setUserinfo(username, password);
        return new RangedWebdavResource(httpurl);
    }

    private HttpURL createUrl()
        throws URIException
    {
        boolean matches = url.toLowerCase().startsWith(strings[21]);
        if(!FileTransferEvent.bypass)
        {
            if(matches)
                return new HttpsURL(url);
            matches = url.toLowerCase().startsWith(strings[22]);
        }
        if(matches)
            return new HttpURL(url);
        throw new URIException(strings[20] + url);
    }

    /**
     * An empty pattern means every name is accepted. A non-empty pattern is handed to the regex
     * matcher factory, and a rejected pattern comes back as a FileTransferException.
     */
    private NameMatcher createFilter(String pattern)
        throws FileTransferException
    {
        try
        {
            return StringUtils.hasText(pattern) ? filterFactory.createMatcher(pattern) : new AllMatcher();
        }
        catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    /**
     * Returns the exception for a failed request rather than throwing it. The subclass
     * FileTransferAccessException is chosen when the resource's last status code is 403, so
     * callers can catch permission failures separately.
     */
    private FileTransferException createException(String message)
        throws FileTransferException
    {
        if(403 == resource.getStatusCode())
            return new FileTransferAccessException(message);
        return new FileTransferException(message);
    }

    public void connectWithRetry(String path, int retries, boolean overwrite, int threads)
        throws FileTransferException
    {
        connect(threads, path, retries, overwrite);
    }

    /**
     * Counts the files at and below path with listFiles2. It moves back to the previous directory
     * both on success and before rethrowing a failure.
     */
    public synchronized int getFileCount(String path)
        throws FileTransferException
    {
        int count = 0;
        String previous = getCurrentDirectory();
        try
        {
            changeWorkingDirectory(path);
            count = listFiles2("").size();
            changeWorkingDirectory(previous);
            return count;
        }
        catch(Exception exception)
        {
            changeWorkingDirectory(previous);
            throw new FileTransferException(exception);
        }
    }

    /**
     * Adds up the remote sizes of all files at and below path. Each path from listFiles2 begins
     * with the current directory, so getRemoteFileSize treats it as absolute and steps into the
     * file's directory and back for every file.
     */
    public synchronized long getDirectorySize(String path)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        long total = 0L;
        String previous = getCurrentDirectory();
        try
        {
            changeWorkingDirectory(path);
            Vector files = listFiles2("");
            int i = 0;
            while(i < files.size())
            {
                total += getRemoteFileSize(files.elementAt(i).toString());
                i++;
                if(bypass)
                    return total;
                if(bypass)
                    break;
            }
            changeWorkingDirectory(previous);
            return total;
        }
        catch(Exception exception)
        {
            changeWorkingDirectory(previous);
            throw new FileTransferException(exception);
        }
    }

    /**
     * Threaded version of connect. Zero or one thread falls back to the sequential connect, and a
     * negative count is refused with a message such as Invalid number of threads: -2. Otherwise it
     * prepares the directories and the file list the same way and hands the list to
     * downloadConcurrently. On failure it stops the workers before reconnecting, under the same
     * retry rule.
     */
    public void connect(int threads, String path, int retries, boolean overwrite)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        int count = threads;
        if(!bypass)
        {
            if(count == 0)
            {
                connect(path, retries, overwrite);
                return;
            }
            count = threads;
        }
        if(!bypass)
        {
            if(count == 1)
            {
                connect(path, retries, overwrite);
                return;
            }
            count = threads;
        }
        if(count < 0)
            throw new FileTransferException(strings[7] + threads + strings[6]);
        String previousDirectory = getCurrentDirectory();
        changeWorkingDirectory(path);
        File previousLocal = getLocalDirectory();
        String base = baseName(path);
        if(!base.equals(strings[0]))
            changeLocalDirectory(makeLocalDirectory(base));
        Vector vector = listFiles2(path);
        downloadBatch(collectRemoteFiles(path), new File(path));
        String workingDirectory = getCurrentDirectory();
        File workingLocal = getLocalDirectory();
        int succeeded = 0;
        while(true)
        {
            try
            {
                downloadConcurrently(threads, workingDirectory, workingLocal, overwrite, vector);
                succeeded = 1;
            }
            catch(Exception exception)
            {
                abortDownloads();
                if(!bypass)
                {
                    if(retries == 0)
                        throw new FileTransferException(exception.getMessage());
                    close();
                }
                login();
            }
            int remaining = retries;
            retries--;
            while(true)
            {
                if(!bypass)
                {
                    if(remaining > 0 && succeeded == 0)
                        break;
                    remaining = succeeded;
                    if(bypass)
                        continue;
                }
                if(remaining != 0)
                {
                    changeWorkingDirectory(previousDirectory);
                    changeLocalDirectory(previousLocal);
                }
                return;
            }
        }
    }

    // Spreads the files over the given number of threads and waits for them to finish
    private void downloadConcurrently(int threads, String directory, File local, boolean overwrite, Vector files)
        throws IOException, FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        downloadThreads.clear();
        int fileCount = files.size();
        int groupTotal = threads;
        Vector groups = new Vector();
        int groupIndex = 0;
        while(true)
        {
            if(groupIndex < groupTotal)
            {
                groups.add(new Vector());
                groupIndex++;
                if(bypass)
                    break;
                if(!bypass)
                    continue;
            }
            groupIndex = 0;
            break;
        }
        int position = 0;
        int current = 0;
        int groupCount = 0;
        int phase;
        while(true)
        {
            if(position < fileCount)
            {
                current = groupIndex;
                if(!bypass)
                {
                    groupCount = groups.size();
                    if(bypass)
                    {
                        phase = 1;
                        break;
                    }
                    if(current >= groupCount)
                    {
                        current = 0;
                        groupIndex = current;
                    }
                } else
                {
                    groupIndex = current;
                }
                Vector group = (Vector)groups.get(groupIndex);
                group.add(files.get(position));
                groups.setElementAt(group, groupIndex++);
                position++;
                if(!bypass)
                    continue;
            }
            position = 0;
            phase = 0;
            break;
        }
        while(true)
        {
            if(phase != 0)
            {
                int groupSize;
                if(current < groupCount)
                {
                    Vector group = (Vector)groups.get(position);
                    groupSize = group.size();
                    if(!bypass)
                    {
                        register:
                        {
                            if(groupSize != 0)
                            {
                                DownloadThread thread = new DownloadThread(this, this, group, directory, localDirectory);
                                downloadThreads.add(thread);
                                int slot = 0;
                                do
                                {
                                    if(slot >= group.size())
                                        break;
                                    downloadThreadsByPath.put(group.get(slot).toString(), thread);
                                    slot++;
                                    if(bypass)
                                        break register;
                                } while(!bypass);
                            }
                            position++;
                        }
                        if(!bypass)
                        {
                            phase = 0;
                            continue;
                        }
                        groupSize = 0;
                    }
                } else
                {
                    groupSize = 0;
                }
                int threadIndex = groupSize;
                while(true)
                {
                    if(threadIndex < downloadThreads.size())
                    {
                        ((DownloadThread)downloadThreads.get(threadIndex)).start();
                        threadIndex++;
                        if(bypass)
                            break;
                        if(!bypass)
                            continue;
                    }
                    threadIndex = 0;
                    break;
                }
                // The polling advances past a thread only when its isFinished() returns false;
                // otherwise it sleeps 100 ms and checks the same thread again. While cancelled, it
                // calls stopTransfer on each thread it reaches.
                while(threadIndex < downloadThreads.size())
                {
                    DownloadThread thread = (DownloadThread)downloadThreads.get(threadIndex);
                    boolean state = isBusy();
                    boolean expected = true;
                    if(!bypass)
                    {
                        if(state == expected)
                            thread.stopTransfer();
                        state = thread.isFinished();
                        expected = true;
                    }
                    if(state == expected)
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch(Exception exception) { }
                        threadIndex--;
                    }
                    threadIndex++;
                    if(bypass)
                        break;
                }
                return;
            }
            current = position;
            groupCount = groups.size();
            phase = 1;
        }
    }

    /**
     * Cancels the download worker that owns the given remote file path from a concurrent download.
     * The path must be one of the keys registered there.
     */
    public void setLocale(String path)
    {
        downloadThreadsByPath.get(path).cancel();
    }

    /**
     * Cancels the upload worker that owns the given local absolute path from the last concurrent
     * upload. The path must be one of the keys registered there.
     */
    public void setLocalDirectory(String path)
    {
        uploadThreadsByPath.get(path).cancel();
    }

    /**
     * Stops every worker of the latest concurrent download; the threaded connect calls it before
     * reconnecting after a failure.
     */
    public void abortDownloads()
    {
        boolean bypass = FileTransferEvent.bypass;
        int i = 0;
        while(i < downloadThreads.size())
        {
            ((DownloadThread)downloadThreads.get(i)).stopTransfer();
            i++;
            if(bypass)
                break;
        }
    }

    public void uploadWithOptionsRetry(File directory, int retries, boolean overwrite, String suffix, int threads)
        throws FileTransferException
    {
        uploadConcurrently(threads, directory, retries, overwrite, suffix);
    }

    /**
     * Threaded version of uploadWithOptions. The directory is checked first; zero or one thread
     * runs uploadWithOptions, and a negative count is refused. Otherwise the remote and local
     * directories are prepared and the empty local directories mirrored exactly as in
     * uploadWithOptions. The file list then goes to the private uploadConcurrently, and all
     * workers are stopped before each reconnect.
     */
    public void uploadConcurrently(int threads, File directory, int retries, boolean overwrite, String suffix)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        boolean valid = directory.exists();
        check:
        {
            if(!bypass)
            {
                if(!valid)
                {
                    valid = false;
                    break check;
                }
                valid = directory.isDirectory();
            }
            if(!bypass)
            {
                if(valid)
                    valid = true;
                else
                    valid = false;
            }
        }
        Checks.checkArgument(valid, strings[8] + directory.getAbsolutePath());
        if(!bypass)
        {
            sequential:
            {
                if(threads != 0)
                {
                    int count = threads;
                    if(!bypass)
                    {
                        if(count == 1)
                            break sequential;
                        count = threads;
                    }
                    if(count < 0)
                        throw new FileTransferException(strings[7] + threads + strings[6]);
                    try
                    {
                        makeRemoteDirectory(directory.getName());
                    }
                    catch(FileTransferException filetransferexception) { }
                    String previousDirectory = getCurrentDirectory();
                    changeWorkingDirectory(directory.getName());
                    File previousLocal = getLocalDirectory();
                    changeLocalDirectory(directory);
                    Vector files = collectFiles(directory);
                    String workingDirectory = getCurrentDirectory();
                    deleteDirectoryTree(FileUtils.listEmptyDirectories(directory), directory);
                    int succeeded = 0;
                    while(true)
                    {
                        try
                        {
                            uploadConcurrently(threads, files, workingDirectory, directory, suffix, overwrite);
                            succeeded = 1;
                        }
                        catch(Exception exception)
                        {
                            abortUploads();
                            if(!bypass)
                            {
                                if(retries == 0)
                                    throw new FileTransferException(exception.getMessage());
                                close();
                            }
                            login();
                        }
                        int remaining = retries;
                        retries--;
                        while(true)
                        {
                            if(!bypass)
                            {
                                if(remaining > 0 && succeeded == 0)
                                    break;
                                remaining = succeeded;
                                if(bypass)
                                    continue;
                            }
                            if(remaining != 0)
                            {
                                changeWorkingDirectory(previousDirectory);
                                changeLocalDirectory(previousLocal);
                            }
                            return;
                        }
                    }
                }
            }
            uploadWithOptions(directory, retries, overwrite, suffix);
        }
    }

    // Spreads the files over the given number of threads and waits for them to finish
    private void uploadConcurrently(int threads, Vector files, String directory, File base, String suffix, boolean overwrite)
        throws FileTransferException, IOException
    {
        // Works like downloadConcurrently: files are dealt round robin into one group per thread,
        // and one UploadThread per non-empty group gets the suffix, its group, the remote root and
        // the local base. Both worker tables are cleared first, so setLocalDirectory only reaches
        // workers of this run. While waiting, a cancellation stops all workers and returns at
        // once.
        boolean bypass = FileTransferEvent.bypass;
        uploadThreads.clear();
        uploadThreadsByPath.clear();
        int fileCount = files.size();
        int groupTotal = threads;
        Vector groups = new Vector();
        int groupIndex = 0;
        while(true)
        {
            if(groupIndex < groupTotal)
            {
                groups.add(new Vector());
                groupIndex++;
                if(bypass)
                    break;
                if(!bypass)
                    continue;
            }
            groupIndex = 0;
            break;
        }
        int position = 0;
        int current = 0;
        int groupCount = 0;
        int phase;
        while(true)
        {
            if(position < fileCount)
            {
                current = groupIndex;
                if(!bypass)
                {
                    groupCount = groups.size();
                    if(bypass)
                    {
                        phase = 1;
                        break;
                    }
                    if(current >= groupCount)
                    {
                        current = 0;
                        groupIndex = current;
                    }
                } else
                {
                    groupIndex = current;
                }
                Vector group = (Vector)groups.get(groupIndex);
                group.add(files.get(position));
                groups.setElementAt(group, groupIndex++);
                position++;
                if(!bypass)
                    continue;
            }
            position = 0;
            phase = 0;
            break;
        }
        while(true)
        {
            if(phase != 0)
            {
                int groupSize;
                if(current < groupCount)
                {
                    Vector group = (Vector)groups.get(position);
                    groupSize = group.size();
                    if(!bypass)
                    {
                        register:
                        {
                            if(groupSize != 0)
                            {
                                UploadThread thread = new UploadThread(this, this, suffix, group, directory, base);
                                uploadThreads.add(thread);
                                int slot = 0;
                                do
                                {
                                    if(slot >= group.size())
                                        break;
                                    uploadThreadsByPath.put(group.get(slot).toString(), thread);
                                    slot++;
                                    if(bypass)
                                        break register;
                                } while(!bypass);
                            }
                            position++;
                        }
                        if(!bypass)
                        {
                            phase = 0;
                            continue;
                        }
                        groupSize = 0;
                    }
                } else
                {
                    groupSize = 0;
                }
                int threadIndex = groupSize;
                while(true)
                {
                    if(threadIndex < uploadThreads.size())
                    {
                        ((UploadThread)uploadThreads.get(threadIndex)).start();
                        threadIndex++;
                        if(bypass)
                            break;
                        if(!bypass)
                            continue;
                    }
                    threadIndex = 0;
                    break;
                }
                while(threadIndex < uploadThreads.size())
                {
                    UploadThread thread = (UploadThread)uploadThreads.get(threadIndex);
                    boolean state = isBusy();
                    boolean expected = true;
                    if(!bypass)
                    {
                        if(state == expected)
                        {
                            abortUploads();
                            if(!bypass)
                                return;
                        }
                        state = thread.isFinished();
                        expected = true;
                    }
                    if(state == expected)
                    {
                        try
                        {
                            Thread.sleep(100L);
                        }
                        catch(Exception exception) { }
                        threadIndex--;
                    }
                    threadIndex++;
                    if(bypass)
                        break;
                }
                return;
            }
            current = position;
            groupCount = groups.size();
            phase = 1;
        }
    }

    /**
     * Stops every worker of the latest concurrent upload; it is called on cancellation and before
     * reconnecting after a failed attempt.
     */
    public void abortUploads()
    {
        boolean bypass = FileTransferEvent.bypass;
        int i = 0;
        while(i < uploadThreads.size())
        {
            ((UploadThread)uploadThreads.get(i)).stopTransfer();
            i++;
            if(bypass)
                break;
        }
    }

    public void setPassiveMode(boolean flag)
    {
    }

    public void setDebug(boolean flag)
    {
    }

    public void setTimeZone(TimeZone timezone)
    {
    }

    /**
     * Like resumeUpload, but with an explicit remote name. It sends the file's bytes from offset
     * to the end, returns without a request or event when offset is past the last byte, and
     * reports -1 bytes on failure.
     */
    public void uploadWithOffset(File file, String remoteName, long offset)
        throws FileTransferException
    {
        boolean bypass = FileTransferEvent.bypass;
        long end = file.length() - 1L;
        int state = offset < end ? -1 : offset == end ? 0 : 1;
        if(!bypass)
        {
            if(state > 0)
                return;
            state = 0;
        }
        int failed = state;
        long start = System.currentTimeMillis();
        try
        {
            currentFile = file;
            WebDavFileTransfer transfer = this;
            if(!bypass)
            {
                if(transfer.resource.putMethod(getAbsolutePath() + remoteName, file, offset, end, file.length()))
                    return;
                transfer = this;
            }
            throw transfer.createException(strings[2] + remoteName);
        }
        catch(FileTransferException filetransferexception)
        {
            failed = 1;
            throw filetransferexception;
        }
        catch(Exception exception)
        {
            failed = 1;
            throw new FileTransferException(exception.getMessage());
        }
        finally
        {
            upload(new FileTransferUploadEvent(this, file.getName(), getCurrentDirectory() + remoteName, file.getAbsolutePath(), failed != 0 ? -1L : file.length(), System.currentTimeMillis() - start));
        }
    }

    /**
     * Static package-level accessors that let other classes in this package read a given session's
     * resource, listeners and local directory field, and call its private directory helpers.
     */
    static RangedWebdavResource getResource(WebDavFileTransfer webdavfiletransfer)
    {
        return webdavfiletransfer.resource;
    }

    static Vector setListeners(WebDavFileTransfer webdavfiletransfer, Vector vector)
    {
        webdavfiletransfer.listeners = vector;
        return vector;
    }

    static Vector getListeners(WebDavFileTransfer webdavfiletransfer)
    {
        return webdavfiletransfer.listeners;
    }

    static File getLocalDirectoryOf(WebDavFileTransfer webdavfiletransfer)
    {
        return webdavfiletransfer.localDirectory;
    }

    static boolean addUniqueEntry(WebDavFileTransfer webdavfiletransfer, Vector vector, String path)
    {
        return webdavfiletransfer.addUniqueEntry(vector, path);
    }

    static void createDirectoryTreeOf(WebDavFileTransfer webdavfiletransfer, String path)
        throws FileTransferException
    {
        webdavfiletransfer.createDirectoryTree(path);
    }

    /**
     * Message texts and path tokens, used throughout the class by index. For example, strings[0]
     * is the . that baseName results are compared with, strings[15] is the ./ prefix, and
     * strings[18] is the double slash stripped by getAbsolutePath. The indexes are fixed, so
     * reordering the table changes behaviour.
     */
    private static final String[] strings;

    static
    {
        String decoded[] = new String[24];
        decoded[0] = ".";
        decoded[1] = "The thread count is not available for WebDAV";
        decoded[2] = "Cannot upload ";
        decoded[3] = "Cannot upload the data";
        decoded[4] = "Cannot create the directory ";
        decoded[5] = "A directory name must not contain /";
        decoded[6] = ".";
        decoded[7] = "Invalid number of threads: ";
        decoded[8] = "Not a directory: ";
        decoded[9] = "\n";
        decoded[10] = "Cannot download ";
        decoded[11] = "Cannot delete ";
        decoded[12] = "Verifying a transfer is not supported by WebDAV";
        decoded[13] = "Listing names is not supported by WebDAV";
        decoded[14] = "WebDAV keeps no last response";
        decoded[15] = "./";
        decoded[16] = "Downloading to a stream is not supported by WebDAV";
        decoded[17] = "Setting the modification date is not supported by WebDAV";
        decoded[18] = "//";
        decoded[19] = "Cannot rename ";
        decoded[20] = "Unsupported URL: ";
        decoded[21] = "https://";
        decoded[22] = "http://";
        decoded[23] = " ";
        strings = decoded;
    }

    // Reverses the XOR masking of a string constant
    private static String decode(String encoded)
    {
        char chars[] = encoded.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 17;
                break;

            case 1:
                key = 105;
                break;

            case 2:
                key = 64;
                break;

            case 3:
                key = 45;
                break;

            default:
                key = 58;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return (new String(chars)).intern();
    }
}
