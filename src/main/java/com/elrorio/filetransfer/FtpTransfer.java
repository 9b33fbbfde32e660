/*
 * Adapts an FtpClient to the FileTransferSession interface. Nearly every public method forwards
 * its arguments to one client call and rethrows the client's ListingException as a
 * FileTransferException that carries the message and, in most methods, the wrapped inner
 * exception. Each constructor builds the client and routes its logging to a TransferEventAdapter
 * built with this object. login() records in the connected flag whether the client reports the
 * first string-table entry as existing. The two listing methods use that flag and passiveListing
 * to pick a client call, then buildFileList copies the results into this package's FileEntry
 * objects. Transfer listeners live in a Vector that add and remove replace with an edited copy;
 * getListeners reads it.
 */
package com.elrorio.filetransfer;

import com.elrorio.inet.ftp.ClientEventListener;
import com.elrorio.inet.ftp.FileListParser;
import com.elrorio.inet.ftp.FileListingParser;
import com.elrorio.inet.ftp.FtpClient;
import com.elrorio.inet.ftp.ListingException;
import com.elrorio.util.Checks;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.TimeZone;
import java.util.Vector;

/**
 * The client field is assigned only in the constructors, so one FtpClient serves the object's
 * whole life and settings made through the setters stay in place across calls.
 */
public class FtpTransfer implements FileTransferSession
{
    private FtpClient                   client;
    /**
     * Set in every constructor to a TransferEventAdapter that receives a reference to this object,
     * and handed to the client through setLogger; it is protected, so subclasses can reach it.
     */
    protected ClientEventListener       eventHandler;
    /**
     * Copy-on-write list of FileTransferListener objects. addTransferListener and
     * removeTransferListener build a modified clone and swap the reference while holding this
     * object's lock, so a Vector already obtained from getListeners keeps its contents when
     * registrations change later.
     */
    private Vector                      listeners;
    /**
     * Starts false and is written afterwards only by login(): true when the client's exists check
     * on strings[0] returns true, otherwise false. listCurrentDirectory and listNames read it to
     * choose which client call produces the listing.
     */
    private boolean                     connected;
    /**
     * Starts false and is changed only through setPassiveListing. listCurrentDirectory reads it
     * only when alternateFlow is false and connected is false, to choose between
     * listFiles(strings[1]) and listDirectoryRoot().
     */
    private boolean                     passiveListing;
    /**
     * Three-entry table filled once by the static initializer when the class loads. Index 0 is the
     * name login passes to client.exists, index 1 is the argument for client.listFiles, and index
     * 2 is the message of the exception verifyTransfer throws.
     */
    private static final String[]       strings;


    /**
     * Each constructor runs the same steps in the same order: adapter, empty listener Vector, both
     * flags false, then the client. setLogger has to come last because it is a call on the client
     * that was just created.
     */
    public FtpTransfer()
    {
        eventHandler = new TransferEventAdapter(this);
        listeners = new Vector();
        connected = false;
        passiveListing = false;
        client = new FtpClient();
        client.setLogger(eventHandler);
    }

    /**
     * Same setup, with the server, user and password passed to the client's three-argument
     * constructor.
     */
    public FtpTransfer(String remoteServer, String user, String password)
    {
        eventHandler = new TransferEventAdapter(this);
        listeners = new Vector();
        connected = false;
        passiveListing = false;
        client = new FtpClient(remoteServer, user, password);
        client.setLogger(eventHandler);
    }

    /**
     * Port variant; the int goes unchanged to the client's four-argument constructor.
     */
    public FtpTransfer(String remoteServer, String user, String password, int port)
    {
        eventHandler = new TransferEventAdapter(this);
        listeners = new Vector();
        connected = false;
        passiveListing = false;
        client = new FtpClient(remoteServer, user, password, port);
        client.setLogger(eventHandler);
    }

    /**
     * Unboxes the port while evaluating the this(...) argument, so a null Integer throws
     * NullPointerException before any field is set.
     */
    public FtpTransfer(String server, String userLabel, String password, Integer port)
    {
        this(server, userLabel, password, port.intValue());
    }

    /**
     * Variant that takes a local directory File in the fourth position. Overloads are chosen by
     * static type, so a File argument selects this constructor rather than either port form.
     */
    public FtpTransfer(String server, String username, String password, File localDir)
    {
        eventHandler = new TransferEventAdapter(this);
        listeners = new Vector();
        connected = false;
        passiveListing = false;
        client = new FtpClient(server, username, password, localDir);
        client.setLogger(eventHandler);
    }

    /**
     * Runs client.abort() first; a failure there escapes as a FileTransferException and the
     * connected flag stays unchanged. Only after that does it probe client.exists(strings[0]), and
     * it stores the outcome instead of throwing it. connected becomes true only when alternateFlow
     * is false and exists returns true. If exists returns false, alternateFlow is true, or exists
     * throws, connected is false. For example, a server on which exists throws sends later listing
     * calls down their not-connected branch instead of failing here.
     */
    public void login()
        throws FileTransferException
    {
        boolean bol = FileTransferEvent.alternateFlow;
        try
        {
            client.abort();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
        try
        {
            // The && short-circuits, so when bol is true exists is never called and the method
            // falls through to connected = false.
            if(!bol && client.exists(strings[0]))
            {
                connected = true;
                return;
            }
            connected = false;
        } catch(ListingException e)
        {
            connected = false;
        }
    }

    /**
     * Wraps client.setAsync using the conversion that most methods below repeat: the message of
     * the ListingException plus its inner exception.
     */
    public void setPassiveMode2(boolean flag)
        throws FileTransferException
    {
        try
        {
            client.setAsync(flag);
        } catch(ListingException listingexception)
        {
            // The cause comes from getException(), so the ListingException object itself is not
            // chained here. openInputStream, openOutputStream and listFiles2 chain the
            // ListingException instead.
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void disconnect2()
        throws FileTransferException
    {
        try
        {
            client.reconnect();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * No try block is needed because setBinaryFlag declares no checked exception; the same holds
     * for the other setters and getters below that lack one.
     */
    public void setPassiveMode(boolean flag)
    {
        client.setBinaryFlag(flag);
    }

    public void setDebug(boolean flag)
    {
        client.setPassiveMode(flag);
    }

    public void setTimeZone(TimeZone timezone)
    {
        client.setTimeZone(timezone);
    }

    /**
     * Catches Exception, not just ListingException, so runtime failures from getFileDetails are
     * wrapped too. The single-argument FileTransferException constructor receives the exception
     * itself.
     */
    public void changeDirectory2(String s)
        throws FileTransferException
    {
        try
        {
            client.getFileDetails(s);
        } catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    /**
     * Makes the same client.rename call with the same argument order as renameFile3, so the two
     * methods behave the same.
     */
    public void renameFile2(String s, String s1)
        throws FileTransferException
    {
        try
        {
            client.rename(s, s1);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * The one-argument overload calls resetPermissions, while the two-argument overload below
     * calls setPermissions with the flag, so the two overloads reach different client methods.
     */
    public void removeRemoteDirectory(String s)
        throws FileTransferException
    {
        try
        {
            client.resetPermissions(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void removeRemoteDirectory(String s, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.setPermissions(s, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void deleteFile2(String s)
        throws FileTransferException
    {
        try
        {
            client.setRemoteAlias(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Catches any Exception from clearSettings and keeps both the message and the exception itself
     * as the cause.
     */
    public void close()
        throws FileTransferException
    {
        try
        {
            client.clearSettings();
        } catch(Exception exception)
        {
            throw new FileTransferException(exception.getMessage(), exception);
        }
    }

    public void downloadTo(OutputStream outputstream, String s)
        throws FileTransferException
    {
        try
        {
            client.downloadTo(outputstream, s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Returns whatever File the client produces; this layer adds no null check and no existence
     * check.
     */
    public File download(String s)
        throws FileTransferException
    {
        try
        {
            return client.download(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public File resolveFile(String s, String s1)
        throws FileTransferException
    {
        try
        {
            return client.downloadFile(s, s1);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void downloadDirectory(String s)
        throws FileTransferException
    {
        try
        {
            client.mirrorDirectory(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Passes all three arguments in order to client.uploadFiles. connectWithRetry reaches the
     * related uploadFilesRetry with a fourth int argument.
     */
    public void connect(String s, int i, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.uploadFiles(s, i, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Answers from the client's isDebug(), not from the connected field that login maintains, so
     * the two values are independent of each other.
     */
    public boolean isConnected()
    {
        return client.isDebug();
    }

    public PrintStream getLog()
    {
        return client.getLogStream();
    }

    public String getCurrentDirectory()
        throws FileTransferException
    {
        try
        {
            return client.getWorkingDir();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Copies each client entry into this package's FileEntry field by field and collects the
     * copies in a new Vector in enumeration order. Every element must be a
     * com.elrorio.inet.ftp.FileEntry, or the cast throws a ClassCastException that is not caught.
     * Dates come from whichever parser client.getListener() returns at the moment each entry is
     * converted, which is why the listing methods install their parser before calling this. A
     * ParseException stops the whole conversion, and an empty enumeration yields an empty Vector.
     */
    private Vector buildFileList(Enumeration enumeration)
        throws FileTransferException
    {
        // Copied once, so every loop pass tests the same value.
        boolean bol = FileTransferEvent.alternateFlow;
        Vector vector = new Vector();
        try
        {
            while(enumeration.hasMoreElements()) 
            {
                com.elrorio.inet.ftp.FileEntry fileentry = (com.elrorio.inet.ftp.FileEntry)enumeration.nextElement();
                FileEntry fileentry2 = new FileEntry();
                fileentry2.setFilename(fileentry.getName());
                fileentry2.setDirectory(fileentry.isDirectory());
                fileentry2.setLink(fileentry.isSymlink());
                fileentry2.setFilesize(fileentry.getSize());
                fileentry2.setRawLine(fileentry.getRawLine());
                // The parser is looked up again for each entry, so changing the client's listener
                // part-way through would change how later dates are parsed.
                fileentry2.setDate(client.getListener().parseDate(fileentry));
                vector.addElement(fileentry2);
                // When the flag is set the loop ends after the first copied entry, so the result
                // holds at most one element: three entries in gives one out.
                if(bol)
                {
                    break;
                }
            }
        } catch(ParseException parseexception)
        {
            throw new FileTransferException(parseexception.getMessage(), parseexception);
        }
        return vector;
    }

    /**
     * Picks one of three client calls. With alternateFlow false and connected true, it uses
     * listNames("") and temporarily replaces the client's parser with a new FileListingParser.
     * With connected false, it uses listFiles(strings[1]) when passiveListing is set and
     * listDirectoryRoot() otherwise. With alternateFlow true, it uses listFiles(strings[1]) when
     * connected and listDirectoryRoot() otherwise, and leaves the parser alone. The caller
     * receives an enumeration over a fresh Vector, not the client's own enumeration.
     */
    public Enumeration listCurrentDirectory()
        throws FileTransferException
    {
        boolean bol = FileTransferEvent.alternateFlow;
        try
        {
            Enumeration enumeration = null;
            FileListParser filelistparser = null;
            if(!bol)
            {
                if(connected)
                {
                    // The enumeration is obtained before the parser swap; the swap affects only
                    // the date parsing that buildFileList performs next.
                    enumeration = client.listNames("");
                    filelistparser = client.getListener();
                    // The previous parser was saved on the line above so that it can be put back
                    // once conversion has finished.
                    client.setListener(new FileListingParser());
                } else
                {
                    enumeration = (passiveListing ? client.listFiles(strings[1]) : client.listDirectoryRoot());
                }
            } else
            {
                enumeration = (connected ? client.listFiles(strings[1]) : client.listDirectoryRoot());
            }
            Vector vector = buildFileList(enumeration);
            // filelistparser is non-null only on the branch that saved the old parser. If
            // getListener returned null there, nothing is restored and the FileListingParser stays
            // installed.
            if(filelistparser != null)
            {
                client.setListener(filelistparser);
            }
            return vector.elements();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Mirrors listCurrentDirectory with a filter argument s. The connected branch uses
     * listEntries("", s) with the same save, swap and restore of the parser. Every other case,
     * including alternateFlow true, uses listFilteredFiles(s). passiveListing plays no part here.
     */
    public Enumeration listNames(String s)
        throws FileTransferException
    {
        try
        {
            Enumeration enumeration = null;
            FileListParser filelistparser = null;
            if(!FileTransferEvent.alternateFlow)
            {
                if(connected)
                {
                    enumeration = client.listEntries("", s);
                    filelistparser = client.getListener();
                    client.setListener(new FileListingParser());
                } else
                {
                    enumeration = client.listFilteredFiles(s);
                }
            } else
            {
                enumeration = client.listFilteredFiles(s);
            }
            Vector vector = buildFileList(enumeration);
            if(filelistparser != null)
            {
                client.setListener(filelistparser);
            }
            return vector.elements();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public String getListingText()
        throws FileTransferException
    {
        try
        {
            return client.readRoot();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public String getFileOwner(String s)
        throws FileTransferException
    {
        try
        {
            return client.readContents(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public long getRemoteFileSize(String s)
        throws FileTransferException
    {
        try
        {
            return client.getFileSize(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public Date getModifiedDate(String s)
        throws FileTransferException
    {
        try
        {
            return client.getModifiedDate(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void setModifiedDate(String s, Date date)
        throws FileTransferException
    {
        try
        {
            client.setModifiedDate(s, date);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void setCreatedDate(String s, Date date)
        throws FileTransferException
    {
        try
        {
            client.setAccessDate(s, date);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Does no work: every call throws a FileTransferException whose message is the third
     * string-table entry, whatever the arguments are.
     */
    public boolean verifyTransfer(File file, String s)
        throws FileTransferException
    {
        throw new FileTransferException(strings[2]);
    }

    public String getHostName()
    {
        return client.getRemoteName();
    }

    public File getLocalDirectory()
    {
        return client.getBaseDir();
    }

    public Enumeration listLocalFiles()
    {
        return client.listLocalFiles();
    }

    public int getPort()
    {
        return client.getEntryCount();
    }

    /**
     * Returns the client's enumeration directly, without the FileEntry conversion that
     * listCurrentDirectory applies, so its elements are whatever the client produces.
     * listDirectories below does the same.
     */
    public Enumeration listRemoteFiles()
        throws FileTransferException
    {
        try
        {
            return client.listDirectoryRoot();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public Enumeration listDirectories(String s)
        throws FileTransferException
    {
        try
        {
            return client.listDirectory(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public boolean isLoggedIn()
    {
        return client.isResuming();
    }

    public String getPassword()
    {
        return client.getPassword();
    }

    public int getServerPort()
    {
        return client.getFileCount();
    }

    public long getBytesTransferred()
    {
        return client.getIdleTime();
    }

    public String getUserName()
    {
        return client.getServerVersion();
    }

    public void cancelTransfer()
    {
        client.refreshCache();
    }

    public boolean isBusy()
    {
        return client.isAborted();
    }

    public boolean isSessionOpen()
    {
        return client.isAnonymous();
    }

    public void makeRemoteDirectory(String s)
        throws FileTransferException
    {
        try
        {
            client.makeDirectory(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void makeRemoteDirectories(String s)
        throws FileTransferException
    {
        try
        {
            client.uploadPath(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void deleteRemoteMatching(String s)
        throws FileTransferException
    {
        try
        {
            client.downloadDirectory(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * No wrapping here: ensureLocalDir declares no checked exception, and its File result goes
     * back unchanged.
     */
    public File makeLocalDirectory(String s)
    {
        return client.ensureLocalDir(s);
    }

    public void downloadAll(Enumeration enumeration)
        throws FileTransferException
    {
        try
        {
            client.uploadAll(enumeration);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void downloadMatching(String s)
        throws FileTransferException
    {
        try
        {
            client.deleteRemoteFiles(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadAll(Enumeration enumeration)
        throws FileTransferException
    {
        try
        {
            client.uploadAllNamed(enumeration);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadMatching(String s)
        throws FileTransferException
    {
        try
        {
            client.deleteLocalMatching(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Identical to renameFile2: same client call, same argument order.
     */
    public void renameFile3(String s, String s1)
        throws FileTransferException
    {
        try
        {
            client.rename(s, s1);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void resetCancelled()
    {
        client.clearCache();
    }

    public void resumeDownloadAt(String s, long l)
        throws FileTransferException
    {
        try
        {
            client.downloadNamed(s, l);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void appendFile(String s, String s1, long l)
        throws FileTransferException
    {
        try
        {
            client.resumeDownloadAs(s, s1, l);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void resumeUpload(File file, long l)
        throws FileTransferException
    {
        try
        {
            client.resumeUpload(file, l);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void resumeDownload(String s, long l)
        throws FileTransferException
    {
        try
        {
            client.resumeUploadNamed(s, l);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void useAsciiMode()
        throws FileTransferException
    {
        try
        {
            client.useAsciiMode();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void setKeepAlive(boolean flag)
    {
        client.setSecure(flag);
    }

    public void useBinaryMode()
        throws FileTransferException
    {
        try
        {
            client.useBinaryMode();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void setDebugOutput(boolean flag)
    {
        client.setRetainTimestamps(flag);
    }

    public void setLog(PrintStream printstream)
    {
        client.setLogStream(printstream);
    }

    public void changeWorkingDirectory(String s)
        throws FileTransferException
    {
        try
        {
            client.setWorkingDir(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void changeToParentDirectory()
        throws FileTransferException
    {
        try
        {
            client.refresh();
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void setHost(String s)
    {
        client.setFilter(s);
    }

    public void changeLocalDirectory(File file)
    {
        client.setBaseDir(file);
    }

    public void setKeepAlive2(boolean flag)
    {
        client.setFastMode(flag);
    }

    public boolean isLoggedIn2()
    {
        return client.isEmpty();
    }

    /**
     * Keeps only the message, so the FileTransferException built here has no cause from this
     * layer. getRemoteLink, computeChecksum and uploadStream convert exceptions the same way.
     */
    public void createDirectory(String s)
        throws FileTransferException
    {
        try
        {
            client.deleteFile(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage());
        }
    }

    public void setBinaryMode(boolean flag)
    {
        client.setIgnoreErrors(flag);
    }

    public void setPassword(String s)
    {
        client.setPassword(s);
    }

    public void setProxyCredentials(String s, String s1)
    {
        client.authenticate(s, s1);
    }

    public void setProxyAddress(String s, int i)
    {
        client.setOption(s, i);
    }

    public void setProxyType(String s)
    {
        client.changeDir(s);
    }

    public void clearProxySettings()
    {
        client.quit();
    }

    /**
     * Narrowing cast: values outside the int range wrap. For example, 4294967297L becomes 1 and
     * 2147483648L becomes -2147483648.
     */
    public void setRateLimit(long l)
    {
        client.setRetryCount((int)l);
    }

    public void setUserName(String s)
    {
        client.setUsername(s);
    }

    /**
     * Synchronized on this object, the same monitor that guards the listener-Vector swap. These
     * synchronized setters therefore cannot run at the same time as each other or as that swap.
     */
    public synchronized void setPipelining(boolean flag)
    {
        client.setSynchronous(flag);
    }

    public synchronized void setAsciiMode(boolean flag)
    {
        client.setKeepAlive(flag);
    }

    public synchronized void setVerbose(boolean flag)
    {
        client.setReadOnly(flag);
    }

    /**
     * Changes which client call listCurrentDirectory makes on its next not-connected call while
     * alternateFlow is false.
     */
    public synchronized void setPassiveListing(boolean flag)
    {
        passiveListing = flag;
    }

    public synchronized boolean isBinaryMode()
    {
        return client.isReady();
    }

    /**
     * This method cannot throw a checked exception, so a ListingException from setServerName
     * becomes an unchecked IllegalArgumentException with the original as its cause.
     */
    public synchronized void setProxy(String s)
    {
        try
        {
            client.setServerName(s);
        } catch(ListingException listingexception)
        {
            throw new IllegalArgumentException(listingexception.getMessage(), listingexception);
        }
    }

    public void setUnicode(boolean flag)
    {
        client.setVerbose(flag);
    }

    public synchronized String getLastResponse()
    {
        return client.getLastReply();
    }

    /**
     * Unlike most operations here, lets ListingException propagate unwrapped, so callers must
     * handle the client's exception type directly; getFileDigest below does the same.
     */
    public String getFileHash(String s)
        throws ListingException
    {
        return client.getRemoteChecksum(s);
    }

    public String getFileDigest(File file)
        throws ListingException
    {
        return client.hashFile(file);
    }

    public void uploadBytes(byte bytes[], String s)
        throws FileTransferException
    {
        try
        {
            client.uploadBytesAs(bytes, s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadBytesMode(byte bytes[], String s, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.uploadBytes(bytes, s, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void upload(File file)
        throws FileTransferException
    {
        try
        {
            client.uploadFile(file);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadFileMode(File file, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.uploadWithFlag(file, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void downloadFileTo(String s, File file)
        throws FileTransferException
    {
        try
        {
            client.uploadInto(s, file);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadAs(File file, String s)
        throws FileTransferException
    {
        try
        {
            client.uploadFileAs(file, s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadAsMode(File file, String s, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.uploadFileInMode(file, s, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void setTransferMode(String s)
        throws FileTransferException
    {
        try
        {
            client.uploadByName(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadNamed(String s, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.uploadNamed(s, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadNamedAs(String s, String s1)
        throws FileTransferException
    {
        try
        {
            client.uploadInDirAs(s, s1);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadNamedAs(String s, String s1, boolean flag)
        throws FileTransferException
    {
        try
        {
            client.uploadInDir(s, s1, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public String getRemoteLink(String s)
        throws FileTransferException
    {
        try
        {
            return client.readRemoteText(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage());
        }
    }

    public String computeChecksum(File file)
        throws FileTransferException
    {
        try
        {
            return client.readLocalText(file);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage());
        }
    }

    public String uploadStream(InputStream inputstream, String s)
        throws FileTransferException
    {
        try
        {
            return client.readStream(inputstream, s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage());
        }
    }

    public void uploadDirectory(File file)
        throws FileTransferException
    {
        try
        {
            client.uploadDirectory(file);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadToDirectory(File file, String s)
        throws FileTransferException
    {
        try
        {
            client.uploadDirectoryAs(file, s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Fills the third int argument of uploadFileEx with 0 and keeps every other argument in its
     * original order.
     */
    public void uploadWithOptions(File file, int i, boolean flag, String s)
        throws FileTransferException
    {
        uploadFileEx(file, i, 0, flag, s);
    }

    public void uploadFileEx(File file, int i, int j, boolean flag, String s)
        throws FileTransferException
    {
        try
        {
            client.uploadWithRetryDelay(file, i, j, flag, s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Rejects null through Checks.notNull before the list is touched. Only the reference swap is
     * synchronized, so a Vector previously returned by getListeners keeps its old contents. Adding
     * the same listener twice stores it twice.
     */
    public void addTransferListener(FileTransferListener filetransferlistener)
    {
        Checks.notNull(filetransferlistener);
        Vector vector = (Vector)listeners.clone();
        vector.addElement(filetransferlistener);
        synchronized(this)
        {
            listeners = vector;
        }
    }

    /**
     * Vector.removeElement removes only the first element equal to the argument. An unregistered
     * listener leaves the copy unchanged, yet the reference is still replaced.
     */
    public void removeTransferListener(FileTransferListener filetransferlistener)
    {
        Vector vector = (Vector)listeners.clone();
        vector.removeElement(filetransferlistener);
        synchronized(this)
        {
            listeners = vector;
        }
    }

    /**
     * Chains the ListingException itself as the cause rather than its inner exception;
     * openOutputStream below does the same.
     */
    public InputStream openInputStream(String s, long l)
        throws FileTransferException
    {
        try
        {
            return client.openInputStream(s, l);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception);
        }
    }

    /**
     * Exposes the underlying FtpClient typed as Object, so callers must cast it to use
     * client-specific calls.
     */
    public Object getClient()
    {
        return client;
    }

    public OutputStream openOutputStream(String s, long l, boolean flag)
        throws FileTransferException
    {
        try
        {
            return client.openOutputStream(s, l, flag);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception);
        }
    }

    /**
     * Returns null on every call, so no second session is produced here.
     */
    public FileTransferSession duplicate()
    {
        return null;
    }

    public void setThreadCount(int i)
    {
        client.setTimeout(i);
    }

    public int getThreadCount()
    {
        return client.getTimeout();
    }

    public void setAutoRetry(boolean flag)
    {
        client.setAppend(flag);
    }

    public void setPort(int i)
    {
        client.setChunkSize(i);
    }

    /**
     * Wraps any exception from exists, checked or runtime. A false return therefore means the
     * client answered no, never that the check failed.
     */
    public boolean fileExists(String s)
        throws FileTransferException
    {
        try
        {
            return client.exists(s);
        } catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    /**
     * Same broad catch as fileExists: any exception from verifyFile becomes a
     * FileTransferException built around the exception itself.
     */
    public void transferFile(File file, String s)
        throws FileTransferException
    {
        try
        {
            client.verifyFile(file, s);
        } catch(Exception exception)
        {
            throw new FileTransferException(exception);
        }
    }

    public void abortDownloads()
    {
        client.stopWorkers();
    }

    public void setLocale(String s)
    {
        client.stopWorker(s);
    }

    public void setLocalDirectory(String s)
    {
        client.stopNamedWorker(s);
    }

    public void abortUploads()
    {
        client.stopDirWorkers();
    }

    /**
     * Prints the stack trace to standard error before wrapping, so a failure here is both logged
     * and thrown.
     */
    public void connectWithRetry(String s, int i, boolean flag, int j)
        throws FileTransferException
    {
        try
        {
            client.uploadFilesRetry(s, i, flag, j);
        } catch(ListingException listingexception)
        {
            listingexception.printStackTrace();
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Returns the client's Vector from listPaths directly, with no FileEntry conversion; on
     * failure the ListingException itself becomes the cause.
     */
    public Vector listFiles2(String s)
        throws FileTransferException
    {
        try
        {
            return client.listPaths(s);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception);
        }
    }

    public int getFileCount(String s)
    {
        return client.countEntries(s);
    }

    public long getDirectorySize(String s)
    {
        return client.totalSize(s);
    }

    public void uploadWithOptionsRetry(File file, int i, boolean flag, String s, int j)
        throws FileTransferException
    {
        try
        {
            client.uploadDirectoryRetry(file, i, flag, s, j);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    public void uploadWithOffset(File file, String s, long l)
        throws FileTransferException
    {
        try
        {
            client.resumeUploadAs(file, s, l);
        } catch(ListingException listingexception)
        {
            throw new FileTransferException(listingexception.getMessage(), listingexception.getException());
        }
    }

    /**
     * Static package-level accessor that returns the current Vector reference, not a copy. Because
     * add and remove swap in a new Vector instead of editing this one, the returned object keeps
     * the registrations in effect at the time of the call.
     */
    static Vector getListeners(FtpTransfer transfer)
    {
        return transfer.listeners;
    }


    // Decodes the XOR-encoded string table
    static 
    {
        // Fills the three-slot table in index order. Each character of a slot's source is XORed
        // with a key chosen by its position modulo 5, cycling through 30, 89, 35, 22 and 16.
        // Position 7, for example, gives 7 % 5 = 2 and so key 35.
        String as[] = new String[3];
        int i = 0;
        char ac[] = "".toCharArray();
        int j = ac.length;
        for(int k = 0; j > k; k++)
        {
            char ac1[] = ac;
            int l = k;
            int key;
            switch(k % 5)
            {
            case 0:
                key = 30;
                break;
            case 1:
                key = 89;
                break;
            case 2:
                key = 35;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 16;
                break;
            }
            ac1[l] = (char)(ac1[l] ^ key);
        }
        as[i] = "MLSD";
        i = 1;
        char ac2[] = "".toCharArray();
        int i1 = ac2.length;
        // Rewrites ac2 in place one character per pass; the resulting characters are interned and
        // stored as slot 1.
        for(int j1 = 0; i1 > j1; j1++)
        {
            char ac4[] = ac2;
            int k1 = j1;
            int key;
            switch(j1 % 5)
            {
            case 0:
                key = 30;
                break;
            case 1:
                key = 89;
                break;
            case 2:
                key = 35;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 16;
                break;
            }
            ac4[k1] = (char)(ac4[k1] ^ key);
        }
        as[i] = (new String(ac2)).intern();
        i = 2;
        char ac4[] = "".toCharArray();
        int l1 = ac4.length;
        for(int i2 = 0; l1 > i2; i2++)
        {
            char ac5[] = ac4;
            int j2 = i2;
            int key;
            switch(i2 % 5)
            {
            case 0:
                key = 30;
                break;
            case 1:
                key = 89;
                break;
            case 2:
                key = 35;
                break;
            case 3:
                key = 22;
                break;
            default:
                key = 16;
                break;
            }
            ac5[j2] = (char)(ac5[j2] ^ key);
        }
        as[i] = (new String(ac4)).intern();
        // The static final field is assigned only here, once, after all three slots are filled.
        strings = as;
    }
}
