/*
 * Uploads a list of local files on a background thread through a separate FtpClient built from the
 * source client's settings in the constructor. For each path, run works out the part relative to
 * localFolder, prepares that directory with FtpClient.ensureRemoteDirOf, uploads regular files
 * into remotePath and can verify each upload by CRC. Another thread follows progress through
 * isRunning and getFailure and can call abort or cancel, which act on the private client.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.FileUtils;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

// referenced classes of package com.elrorio.inet.ftp:
//            FtpClient, ListingException, ClientEvent

class MultiFilePutThread extends Thread
{

    final FtpClient owner;

    public MultiFilePutThread(FtpClient client, FtpClient sourceClient, String remotePath, Vector fileList, String localPath, File localFolder, boolean overwrite)
    {
        super();
        owner = client;
        this.sourceClient = sourceClient;
        this.remotePath = remotePath;
        this.fileList = fileList;
        this.localPath = localPath;
        this.localFolder = localFolder;
        this.overwrite = overwrite;
        // The new client starts from the source's remote name, server version and password, and
        // each following call takes one value from the source at construction time.
        targetClient = new FtpClient(sourceClient.getRemoteName(), sourceClient.getServerVersion(), sourceClient.getPassword());
        targetClient.setTimeZone(sourceClient.getTimeZone());
        targetClient.setBinaryFlag(sourceClient.isConnected());
        targetClient.setPassiveMode(sourceClient.isPassiveMode());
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
     * running starts true, so a built but unstarted thread already reports true; only the end of
     * run sets it false.
     */
    public boolean isRunning()
    {
        return running;
    }

    public Exception getFailure()
    {
        return failure;
    }

    /**
     * Calls refreshCache and ignores any exception, without setting stopRequested, so the loop may
     * continue with the next file.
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
            // The flag is set before refreshCache, so the loop stops at its next check even if
            // that call throws; running stays true until run itself finishes.
            stopRequested = true;
            targetClient.refreshCache();
        }
        catch(Exception exception) { }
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
                targetClient.clearCache();
                // The working directory is reset to localPath for every file, while the relative
                // path below is measured from localFolder.
                targetClient.setWorkingDir(localPath);
                String path = (String)enumeration.nextElement();
                currentFile = new File(path);
                String relativePath = FileUtils.getRelativePath(localFolder, currentFile);
                if(!disabled)
                {
                    // A null or empty relative path creates no directory; otherwise
                    // FtpClient.ensureRemoteDirOf prepares it through the private client.
                    if(relativePath != null && !relativePath.equals(""))
                    {
                        FtpClient.ensureRemoteDirOf(targetClient, relativePath);
                    }
                }
                if(!disabled)
                {
                    // Paths that are not regular files, such as directories or paths that no
                    // longer exist, are skipped before any upload.
                    if(!currentFile.isFile())
                    {
                        continue;
                    }
                    try
                    {
                        targetClient.uploadInto(remotePath, currentFile);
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
                    // Verification runs only when the local source file is non-empty, overwrite
                    // was requested and sourceClient.exists returns true for STRINGS[1], so an
                    // empty file is never checked.
                    if(currentFile.length() > 0L && overwrite && sourceClient.exists(STRINGS[1]))
                    {
                        String remoteDir = targetClient.getWorkingDir();
                        // A separator is added unless one is already there: "pub" with "a.txt"
                        // gives "pub/a.txt", while "pub/" stays as it is.
                        if(!remoteDir.endsWith("/") && !remoteDir.endsWith("\\"))
                        {
                            remoteDir = remoteDir + "/";
                        }
                        if(!targetClient.verifyFile(currentFile, remoteDir + currentFile.getName()))
                        {
                            // A mismatch ends the whole run, not just this file; the outer catch
                            // keeps the exception for getFailure.
                            throw new ListingException(STRINGS[0]);
                        }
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
                key = 63;
                break;
            case 1:
                key = 1;
                break;
            case 2:
                key = 98;
                break;
            case 3:
                key = 124;
                break;
            default:
                key = 72;
                break;
            }
            chars[i] = (char)(chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    private FtpClient sourceClient = null;
    private FtpClient targetClient = null;
    private String remotePath = null;
    private Vector fileList = null;
    private String localPath = null;
    private boolean running = true;
    private Exception failure = null;
    /**
     * The file being handled in the current pass, replaced at each step of the loop.
     */
    private File currentFile = null;
    private File localFolder = null;
    private boolean overwrite = false;
    private boolean stopRequested = false;
    private static final String[] STRINGS;

    static
    {
        // The order is the reverse of MultiFileGetThread: index 0 is the verification failure
        // message and index 1 is passed to sourceClient.exists.
        STRINGS = new String[] { "CRC check failed", "XCRC" };
    }
}
