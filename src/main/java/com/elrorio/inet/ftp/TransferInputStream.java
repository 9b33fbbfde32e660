package com.elrorio.inet.ftp;

import com.elrorio.util.IoUtils;
import java.io.IOException;
import java.io.InputStream;

final class TransferInputStream extends InputStream
{
    private final FtpClient2 client;

    private final TransferChannel channel;

    private final InputStream stream;

    public TransferInputStream( FtpClient2 client, TransferChannel channel ) throws ListingException
    {
        this.client = client;
        this.channel = channel;
        stream = this.channel.getInputStream();
    }

    @Override
    public void close() throws IOException
    {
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
    public int read() throws IOException
    {
        return stream.read();
    }

    @Override
    public int read( byte buffer[], int offset, int len ) throws IOException
    {
        return stream.read( buffer, offset, len );
    }
}
