/*
 * Downloads a list of files on a background thread through a separate FtpClient built from a
 * source client. The constructor copies the source's settings and session values onto that new
 * client; run then sets the transfer mode, and for each path picks a local subfolder, downloads
 * the file and can verify it against the server by CRC. Another thread follows progress through
 * isRunning and getFailure; abort and cancel both act on the private client, and cancel also ends
 * the loop before the next file.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

// referenced classes of package com.elrorio.inet.ftp:
//            FtpClient, ClientEvent, ListingException

class MultiFileGetThread extends Thread
{

    final FtpClient owner;

    public MultiFileGetThread(FtpClient client, FtpClient sourceClient, Vector fileList, boolean overwrite, String localPath, File localFolder)
    {
        super();
        owner = client;
        this.sourceClient = sourceClient;
        this.fileList = fileList;
        this.overwrite = overwrite;
        this.localPath = localPath;
        this.localFolder = localFolder;
        // The new client starts from the source's remote name, server version and password, and
        // each following call takes one value from the source at construction time.
        targetClient = new FtpClient(sourceClient.getRemoteName(), sourceClient.getServerVersion(), sourceClient.getPassword());
        targetClient.setTimeZone(sourceClient.getTimeZone());
        targetClient.setPassiveMode(sourceClient.isPassiveMode());
        targetClient.setBinaryFlag(sourceClient.isConnected());
        targetClient.setIgnoreErrors(sourceClient.isResuming());
        targetClient.setChunkSize(sourceClient.getFileCount());
        targetClient.setVerbose(sourceClient.isVerbose());
        targetClient.setTimeout(sourceClient.getTimeout());
        targetClient.setAppend(sourceClient.isDownloading());
        targetClient.setRetries(sourceClient.getBufferSize(), sourceClient.getMaxRetries());
        targetClient.setFastMode(sourceClient.isEmpty());
        targetClient.setListener(sourceClient.getListener());
        targetClient.setBaseDir(sourceClient.getBaseDir());
        targetClient.setBlockSize(sourceClient.getMode());
        targetClient.setRetainTimestamps(sourceClient.isDebug());
        targetClient.setLogStream(sourceClient.getLogStream());
        try
        {
            // A failure while copying this value is swallowed so that construction carries on.
            targetClient.setServerName(sourceClient.getLastReply());
        }
        catch(Exception exception) { }
        targetClient.setEncoding(sourceClient.getEncoding());
        // Session values are read from the source through FtpClient.sessionOf; the last line
        // copies the session passive flag into the new client's own session.
        targetClient.authenticate(FtpClient.sessionOf(sourceClient).getLocalDirectory(), FtpClient.sessionOf(sourceClient).getRemoteDirectory());
        targetClient.setOption(FtpClient.sessionOf(sourceClient).getProxyHost(), FtpClient.sessionOf(sourceClient).getProxyPort());
        targetClient.changeDir(FtpClient.sessionOf(sourceClient).getProxyType());
        targetClient.setRetryCount(sourceClient.getIdleTime());
        targetClient.setReadOnly(sourceClient.isSecure());
        targetClient.setSynchronous(sourceClient.isReady());
        FtpClient.sessionOf(targetClient).setPassiveMode(FtpClient.sessionOf(sourceClient).isPassiveMode());
    }

    /**
     * running starts true, so a thread that has been built but not yet started already reports
     * true; it turns false when run ends or cancel is called.
     */
    public boolean isRunning()
    {
        return running;
    }

    /**
     * The exception that ended run, or null if run finished without one or has not finished.
     */
    public Exception getFailure()
    {
        return failure;
    }

    /**
     * Calls refreshCache and ignores any exception; unlike cancel it leaves stopRequested unset,
     * so the loop may go on with the next file.
     */
    public void abort()
    {
        try
        {
            targetClient.refreshCache();
        }
        catch(Exception exception) { }
    }

    public void cancel()
    {
        try
        {
            // The flag is set before refreshCache, so even if that call throws, the loop stops at
            // its next check; running is cleared in finally whatever happens.
            stopRequested = true;
            targetClient.refreshCache();
        }
        catch(Exception exception)
        {
            running = false;
        }
        finally
        {
            running = false;
        }
    }

    public void run()
    {
        // The static flag is read once, so the whole run follows the value it had at the start.
        boolean disabled = ClientEvent.disabled;
        try
        {
            targetClient.abort();
            running = true;
            if(!disabled)
            {
                // getEntryCount selects the setup: 1 calls useAsciiMode, 2 useBinaryMode, 0
                // setSecure(true), and any other value leaves the client as copied.
                if(targetClient.getEntryCount() == 1)
                {
                    targetClient.useAsciiMode();
                }
                else if(targetClient.getEntryCount() == 2)
                {
                    targetClient.useBinaryMode();
                }
                else if(targetClient.getEntryCount() == 0)
                {
                    targetClient.setSecure(true);
                }
            }
            Enumeration enumeration = fileList.elements();
            do
            {
                // The loop ends at the end of fileList, when the disabled snapshot is true, or at
                // the first check after cancel has set stopRequested.
                if(!enumeration.hasMoreElements())
                {
                    break;
                }
                if(disabled)
                {
                    break;
                }
                if(stopRequested)
                {
                    break;
                }
                // Each file starts from localPath and localFolder again, so a subfolder chosen for
                // the previous file does not carry over.
                targetClient.clearCache();
                targetClient.setWorkingDir(localPath);
                targetClient.setBaseDir(localFolder);
                String path = (String)enumeration.nextElement();
                File file = new File(path);
                String relativePath = FileUtils.getRelativePath(new File(localPath), file);
                if(!disabled)
                {
                    // A null or empty relative path keeps the file in the base folder; otherwise
                    // the working directory becomes that path and the folder returned by
                    // ensureLocalDir becomes the base directory.
                    if(relativePath != null && !relativePath.equals(""))
                    {
                        targetClient.setWorkingDir(relativePath);
                        targetClient.setBaseDir(targetClient.ensureLocalDir(relativePath));
                    }
                    try
                    {
                        // Only the file name is passed, so the download is resolved against the
                        // working directory set above.
                        targetClient.download(file.getName());
                    }
                    catch(ListingException listingexception)
                    {
                        // an aborted transfer skips to the next file
                        if(targetClient.isAborted())
                        {
                            continue;
                        }
                        // Any other listing failure leaves the loop and is stored in failure by
                        // the outer catch.
                        throw listingexception;
                    }
                }
                // The downloaded copy is looked up as the base directory joined to the file name
                // by a forward slash.
                File localFile = new File(targetClient.getBaseDir() + "/" + file.getName());
                // Verification runs only when the local file is non-empty, overwrite was requested
                // and sourceClient.exists returns true for STRINGS[0]; File.length returns 0 for a
                // missing file, so a missing or empty file is never checked.
                if(localFile.length() > 0L && overwrite && sourceClient.exists(STRINGS[0]))
                {
                    String remoteDir = targetClient.getWorkingDir();
                    // A separator is added unless one is already there: "pub" with "a.txt" gives
                    // "pub/a.txt", while "pub/" stays as it is.
                    if(!remoteDir.endsWith("/") && !remoteDir.endsWith("\\"))
                    {
                        remoteDir = remoteDir + "/";
                    }
                    if(!targetClient.verifyFile(localFile, remoteDir + file.getName()))
                    {
                        // A mismatch ends the whole run, not just this file; the outer catch keeps
                        // the exception for getFailure.
                        throw new ListingException(STRINGS[1]);
                    }
                }
            } while(!disabled);
        }
        catch(Exception exception)
        {
            // Exceptions are kept rather than thrown, since one escaping run would not reach the
            // thread that called start.
            failure = exception;
            return;
        }
        finally
        {
            // Runs on every exit, whether the loop ended normally, through a break or through an
            // exception.
            targetClient.clearSettings();
            running = false;
        }
    }

    // Restores the masked string constants
    private static String decode(String text)
    {
        // XORs each character with one of five keys picked by its index modulo 5; applying it
        // twice returns the input, and the result is interned.
        char[] chars = text.toCharArray();
        for(int i = 0; i < chars.length; i++)
        {
            int key;
            switch(i % 5)
            {
            case 0:
                key = 85;
                break;
            case 1:
                key = 50;
                break;
            case 2:
                key = 67;
                break;
            case 3:
                key = 120;
                break;
            default:
                key = 103;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * The client this thread was built from; besides the constructor it is read only for the
     * exists check before verification.
     */
    private FtpClient sourceClient = null;
    private FtpClient targetClient = null;
    private Vector fileList = null;
    private boolean overwrite = false;
    private String localPath = null;
    private File localFolder = null;
    /**
     * Starts true and is cleared by cancel and by the finally block of run.
     */
    private boolean running = true;
    private Exception failure = null;
    /**
     * Set by cancel and checked once per file at the top of the loop.
     */
    private boolean stopRequested = false;
    private static final String[] STRINGS;

    static
    {
        // Index 0 is passed to sourceClient.exists before verifying, and index 1 is the message of
        // the verification failure.
        STRINGS = new String[] { "XCRC", "CRC check failed" };
    }
}
