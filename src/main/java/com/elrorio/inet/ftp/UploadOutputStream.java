/*
 * Output stream for an upload that gets its target stream from FtpClient.openOutputStream,
 * forwards every write and flush to it, and may reset the client's settings on close.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;
import java.io.IOException;
import java.io.OutputStream;

public class UploadOutputStream extends OutputStream
{
    private boolean clearOnClose;
    
    private OutputStream out;
    
    private FtpClient client;

    public UploadOutputStream( FtpClient client, boolean abortFirst, boolean clearOnClose, String path, long skip, boolean append ) throws ListingException, IOException
    {
        this.client = client;
        this.clearOnClose = clearOnClose;
        
        boolean x = ClientEvent.disabled;
        
        // Only when ClientEvent.disabled is false does the constructor call abort (if abortFirst
        // is set) and then open the stream; otherwise out is left null.
        if ( !x ) {
            if ( abortFirst )
                this.client.abort();
            
            out = client.openOutputStream( path, skip, append );
        }
    }

    @Override
    public void close()
    {
        // Errors from closing the underlying stream are ignored; clearSettings then runs when
        // clearOnClose is true, or whenever ClientEvent.disabled is set.
        IoUtils.closeQuietly( out );

        boolean x = ClientEvent.disabled;
        if ( !x && !clearOnClose )
            return;
        
        client.clearSettings();
    }

    @Override
    public void flush() throws IOException
    {
        out.flush();
    }

    @Override
    public void write( byte buffer[] ) throws IOException
    {
        out.write( buffer );
    }

    @Override
    public void write( byte buffer[], int offset, int len ) throws IOException
    {
        out.write( buffer, offset, len );
    }

    @Override
    public void write( int b ) throws IOException
    {
        out.write( b );
    }
}
