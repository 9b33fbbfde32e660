/*
 * Looks up a host name on a separate thread and replaces it with its textual IP address. After the
 * thread ends, isResolved reports whether the lookup worked and getHost returns the address. If
 * the lookup failed, getHost returns the name as it was given.
 */
package com.elrorio.inet.transfer;

class HostResolver extends Thread {

    private java.lang.String host     = null;
    private boolean          resolved = false;

    public HostResolver(FtpConnection connection, java.lang.String host) {
        super();
        this.host = host;
    }

    public void run() {
        boolean error = false;
        try {
            java.net.InetAddress address  = java.net.InetAddress.getByName(host);
            host         = address.getHostAddress();
        }
        catch(java.lang.Exception e) {
            error = true;
            resolved = false;
            return;
        }
        finally {
            // resolved becomes true only when no exception was raised, so a failed lookup leaves
            // it false.
            if(!error) {
                resolved = true;
            }
        }
    }

    static boolean isResolved(HostResolver resolver) {
        return resolver.resolved;
    }

    static String getHost(HostResolver resolver) {
        return resolver.host;
    }

}
