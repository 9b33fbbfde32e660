package com.elrorio.filetransfer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;

import org.apache.webdav.lib.RangedWebdavResource;

// sends WebDavFileTransfer's output stream to the remote file; above offset 0 the file keeps its first offset bytes
class UploadStreamThread extends Thread
{

    private final WebDavFileTransfer owner;
    private final String path;
    private final InputStream input;
    private final long offset;

    public UploadStreamThread(WebDavFileTransfer owner, String path, InputStream input, long offset)
    {
        this.owner = owner;
        this.path = path;
        this.input = input;
        this.offset = offset;
    }

    public void run()
    {
        try
        {
            RangedWebdavResource resource = WebDavFileTransfer.getResource(owner);
            InputStream body = input;
            if(offset > 0L)
                body = new SequenceInputStream(new ByteArrayInputStream(readHead(resource)), input);
            if(!resource.putMethod(path, body) && owner.getLog() != null)
                owner.getLog().println(resource.getStatusMessage());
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
                // a writer still writing then fails instead of waiting
                input.close();
            }
            catch(IOException exception) { }
        }
    }

    private byte[] readHead(RangedWebdavResource resource)
        throws IOException
    {
        InputStream existing = resource.getMethodData(path, 0L);
        try
        {
            return existing.readNBytes((int)offset);
        }
        finally
        {
            existing.close();
        }
    }
}
