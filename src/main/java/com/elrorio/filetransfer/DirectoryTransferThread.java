package com.elrorio.filetransfer;

import java.util.Vector;

// One share of a directory tree that WebDavFileTransfer moves over several threads, on its own WebDAV session
abstract class DirectoryTransferThread extends Thread
{

    private final WebDavFileTransfer owner;
    private final FileTransferListener listener;
    protected final Vector files;
    protected final String directory;
    protected final WebDavFileTransfer session;
    private volatile boolean running;
    protected volatile boolean stopRequested;

    DirectoryTransferThread(WebDavFileTransfer owner, FileTransferListener listener, Vector files, String directory)
    {
        this.owner = owner;
        this.listener = listener;
        this.files = files;
        this.directory = directory;
        session = new WebDavFileTransfer(owner.getHostName(), owner.getUserName(), owner.getPassword());
        running = true;
    }

    // true while the thread still has files to move
    public boolean isFinished()
    {
        return running;
    }

    public void stopTransfer()
    {
        stopRequested = true;
        session.cancelTransfer();
    }

    // abandons the file being moved; the thread goes on with the next one
    public void cancel()
    {
        session.cancelTransfer();
    }

    public void run()
    {
        try
        {
            session.addTransferListener(listener);
            session.login();
            transferFiles();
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
                session.close();
            }
            catch(FileTransferException exception) { }
            running = false;
        }
    }

    // moves the files one by one until all are done or stopTransfer() is called; an interrupted file is skipped
    protected abstract void transferFiles()
        throws Exception;
}
