package com.elrorio.filetransfer;

import com.elrorio.util.FileUtils;
import com.elrorio.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

/**
 * Uploads one share of a local directory tree over its own WebDAV session, for
 * WebDavFileTransfer's multi-threaded directory upload.
 */
class UploadThread extends Thread
{

    private final WebDavFileTransfer owner;
    private final FileTransferListener listener;
    private final String suffix;
    private final Vector files;
    private final String directory;
    private final File base;
    private final WebDavFileTransfer session;
    private volatile boolean running;
    private volatile boolean stopRequested;

    public UploadThread(WebDavFileTransfer owner, FileTransferListener listener, String suffix, Vector files, String directory, File base)
    {
        this.owner = owner;
        this.listener = listener;
        this.suffix = suffix;
        this.files = files;
        this.directory = directory;
        this.base = base;
        session = new WebDavFileTransfer(owner.getServerType(), owner.getHost(), owner.getUser());
        running = true;
    }

    // true while the thread still has files to send
    public boolean isFinished()
    {
        return running;
    }

    public void stopTransfer()
    {
        stopRequested = true;
        session.flush();
    }

    // abandons the file being sent; the thread goes on with the next one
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
            Vector createdDirectories = new Vector();
            Iterator iterator = files.iterator();
            while(iterator.hasNext() && !stopRequested)
            {
                session.resetProgress();
                File file = new File((String)iterator.next());
                session.sendCommand(directory);
                String relative = FileUtils.getRelativePath(base, file);
                if(StringUtils.hasText(relative))
                {
                    if(WebDavFileTransfer.addUniqueEntry(session, createdDirectories, relative))
                        WebDavFileTransfer.createDirectoryTreeOf(session, relative);
                    else
                        session.sendCommand(relative);
                }
                if(!file.isFile())
                    continue;
                try
                {
                    session.downloadFileTo(suffix, file);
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
