/*
 * Resolves a host name to its textual IP address on its own thread. On success run replaces host
 * with that address and sets resolved; on any exception host keeps the original name and resolved
 * stays false. Callers read both through the static accessors, and the fields are plain, so their
 * values are meaningful only after the thread has finished, for example after join.
 */
package com.elrorio.inet.ftp;

import java.net.InetAddress;

// referenced classes of package com.elrorio.inet.ftp:
//            FtpClient2

class HostResolver extends Thread
{

    final FtpClient2 owner;

    public HostResolver(FtpClient2 client, String host)
    {
        super();
        resolved = false;
        owner = client;
        this.host = host;
    }

    public void run()
    {
        boolean failed = false;
        try
        {
            InetAddress inetaddress = InetAddress.getByName(host);
            host = inetaddress.getHostAddress();
        }
        catch(Exception exception)
        {
            failed = true;
            resolved = false;
        }
        finally
        {
            if(!failed)
            {
                resolved = true;
            }
        }
    }

    static boolean isResolved(HostResolver resolver)
    {
        return resolver.resolved;
    }

    static String getHost(HostResolver resolver)
    {
        return resolver.host;
    }

    private String host = null;
    private boolean resolved = false;
}
