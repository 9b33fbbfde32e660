/*
 * Output stream over a transfer channel that passes each write and flush straight to the channel's
 * stream. On close it shuts the stream and the channel and then has the client read its lines.
 */
package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;
import java.io.IOException;
import java.io.OutputStream;

final class TransferOutputStream extends OutputStream
{
    private final FtpClient2 client;

    private final TransferChannel channel;

    private final OutputStream stream;

    public TransferOutputStream( FtpClient2 client, TransferChannel channel ) throws ListingException
    {
        this.client = client;
        this.channel = channel;
        // The channel's stream is fetched once here; a ListingException from getOutputStream stops
        // construction.
        stream = this.channel.getOutputStream();
    }

    @Override
    public void close() throws IOException
    {
        // The stream is closed first with any error suppressed, then the channel, and only after
        // both does client.readLines run; a ListingException from readLines is caught and dropped,
        // so it never reaches the caller of close.
        IoUtils.closeQuietly( stream );
        channel.close();
        try 
        {
            client.readLines();
        }
        catch ( ListingException e )
        {
        }
    }

    @Override
    public void flush() throws IOException
    {
        stream.flush();
    }

    @Override
    public void write( int b ) throws IOException
    {
        stream.write( b );
    }

    @Override
    public void write( byte buffer[] ) throws IOException
    {
        stream.write( buffer );
    }

    @Override
    public void write( byte buffer[], int offset, int len ) throws IOException
    {
        stream.write( buffer, offset, len );
    }
}
