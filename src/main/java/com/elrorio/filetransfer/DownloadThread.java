package com.elrorio.filetransfer;

import com.elrorio.util.FileUtils;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class DownloadThread extends DirectoryTransferThread
{

    private final File localDirectory;

    public DownloadThread(WebDavFileTransfer owner, FileTransferListener listener, Vector files, String directory, File localDirectory)
    {
        super(owner, listener, files, directory);
        this.localDirectory = localDirectory;
    }

    protected void transferFiles()
        throws Exception
    {
        File base = new File(directory);
        Enumeration enumeration = files.elements();
        while(enumeration.hasMoreElements() && !stopRequested)
        {
            session.resetCancelled();
            session.changeWorkingDirectory(directory);
            session.changeLocalDirectory(localDirectory);
            File file = new File((String)enumeration.nextElement());
            String relative = FileUtils.getRelativePath(base, file);
            if(relative != null && !relative.equals(""))
            {
                session.changeWorkingDirectory(relative);
                session.changeLocalDirectory(session.makeLocalDirectory(relative));
            }
            try
            {
                session.download(file.getName());
            }
            catch(FileTransferException exception)
            {
                if(!session.isBusy())
                    throw exception;
            }
        }
    }
}
