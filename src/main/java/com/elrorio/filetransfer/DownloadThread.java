package com.elrorio.filetransfer;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Downloads one share of a remote directory tree over its own WebDAV session, for
 * WebDavFileTransfer's multi-threaded directory download.
 */
class DownloadThread extends Thread
{

    private final WebDavFileTransfer owner;
    private final FileTransferListener listener;
    private final Vector files;
    private final String directory;
    private final File localDirectory;
    private final WebDavFileTransfer session;
    private volatile boolean running;
    private volatile boolean stopRequested;

    public DownloadThread(WebDavFileTransfer owner, FileTransferListener listener, Vector files, String directory, File localDirectory)
    {
        this.owner = owner;
        this.listener = listener;
        this.files = files;
        this.directory = directory;
        this.localDirectory = localDirectory;
        session = new WebDavFileTransfer(owner.getServerType(), owner.getHost(), owner.getUser());
        running = true;
    }

    // true while the thread still has files to fetch
    public boolean isFinished()
    {
        return running;
    }

    public void stopTransfer()
    {
        stopRequested = true;
        session.flush();
    }

    // abandons the file being fetched; the thread goes on with the next one
    public void cancel()
    {
        session.flush();
    }

    public void run()
    {
        try
        {
            session.addTransferListener(listener);
            session.disconnect();
            File base = new File(directory);
            Enumeration enumeration = files.elements();
            while(enumeration.hasMoreElements() && !stopRequested)
            {
                session.resetProgress();
                session.sendCommand(directory);
                session.uploadFile(localDirectory);
                File file = new File((String)enumeration.nextElement());
                String relative = FileUtils.getRelativePath(base, file);
                if(relative != null && !relative.equals(""))
                {
                    session.sendCommand(relative);
                    session.uploadFile(session.getRemoteFile(relative));
                }
                try
                {
                    session.getLocalFile(file.getName());
                }
                catch(FileTransferException exception)
                {
                    // an interrupted transfer skips to the next file
                    if(!session.isBusy())
                        throw exception;
                }
            }
        }
        catch(Exception exception)
        {
            if(owner.getLog() != null)
                owner.getLog().println(exception.getMessage());
        }
        finally
        {
            try
            {
                session.logout();
            }
            catch(FileTransferException exception) { }
            running = false;
        }
    }
}
