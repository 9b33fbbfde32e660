package com.elrorio.filetransfer;

import com.elrorio.util.FileUtils;
import com.elrorio.util.StringUtils;

import java.io.File;
import java.util.Iterator;
import java.util.Vector;

class UploadThread extends DirectoryTransferThread
{

    private final String suffix;
    private final File base;

    public UploadThread(WebDavFileTransfer owner, FileTransferListener listener, String suffix, Vector files, String directory, File base)
    {
        super(owner, listener, files, directory);
        this.suffix = suffix;
        this.base = base;
    }

    protected void transferFiles()
        throws Exception
    {
        Vector createdDirectories = new Vector();
        Iterator iterator = files.iterator();
        while(iterator.hasNext() && !stopRequested)
        {
            session.resetCancelled();
            File file = new File((String)iterator.next());
            session.changeWorkingDirectory(directory);
            String relative = FileUtils.getRelativePath(base, file);
            if(StringUtils.hasText(relative))
            {
                if(WebDavFileTransfer.addUniqueEntry(session, createdDirectories, relative))
                    WebDavFileTransfer.createDirectoryTreeOf(session, relative);
                else
                    session.changeWorkingDirectory(relative);
            }
            if(!file.isFile())
                continue;
            try
            {
                session.downloadFileTo(suffix, file);
            }
            catch(FileTransferException exception)
            {
                if(!session.isBusy())
                    throw exception;
            }
        }
    }
}
