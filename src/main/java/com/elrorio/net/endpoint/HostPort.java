/*
 * Holds a host string and a port checked against 0 and 65535, built from a raw pair, an
 * InetAddress or an InetSocketAddress. equals and hashCode both use the two fields. resolve and
 * toSocketAddress turn the pair into java.net address objects only when they are called.
 */
package com.elrorio.net.endpoint;

import com.elrorio.util.Checks;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.UnknownHostException;

/**
 * Value object that encapsulates hostname/IP address and port.
 */
public class HostPort {

    private static final String PORT_RANGE_MESSAGE = decode("", 75, 63, 97, 115, 83);

    /**
     * The no-argument constructor leaves host null and port 0 until the setters run.
     */
    private String host;
    private int port;

    public HostPort(String host, int port) {
        Checks.requireNonNull(host);
        this.host = host;
        Checks.checkRange(port, 0L, 65535L, PORT_RANGE_MESSAGE);
        this.port = port;
    }

    public HostPort(InetAddress addr, int port) {
        // A null address becomes an empty host string instead of reaching the null check;
        // otherwise the textual IP is stored, not a host name.
        this(addr != null ? addr.getHostAddress() : "", port);
    }

    public HostPort(InetSocketAddress socketAddr) {
        // getHostName may perform a reverse lookup when the address was created from a literal IP.
        this(socketAddr.getHostName(), socketAddr.getPort());
    }

    public HostPort() {
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        Checks.requireNonNull(host);
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        Checks.checkRange(port, 0L, 65535L, PORT_RANGE_MESSAGE);
        this.port = port;
    }

    public InetAddress resolve() throws UnknownHostException {
        return InetAddress.getByName(host);
    }

    public InetSocketAddress toSocketAddress() {
        return new InetSocketAddress(host, port);
    }

    @Override
    public boolean equals(Object o) {

        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HostPort hostPort = (HostPort) o;

        return
            port == hostPort.port
            &&
            host.equals(hostPort.host)
            ;
    }

    @Override
    public int hashCode() {
        // Example: host "a" (hash 97) and port 80 give 31*97+80 = 3087.
        return 31 * host.hashCode() + port;
    }

    @Override
    public String toString() {
        return host + "" + port;
    }

    // Restores a string constant stored in masked form.
    private static String decode(String encoded, int... key) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            // Key values cycle, so with five keys the sixth char uses key[0] again.
            chars[i] ^= key[i % key.length];
        }
        // Interning makes equal restored constants share one String instance.
        return new String(chars).intern();
    }
}
