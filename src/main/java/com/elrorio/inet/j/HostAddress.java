package com.elrorio.inet.j;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * The parts of a URL as the HTTP client needs them.
 */
public class HostAddress {
    private final String fullUrl;
    private final URL url;

    public HostAddress(String url) throws MalformedURLException {
        this.fullUrl = url;
        this.url = new URL(url);
    }

    public String getProtocol() {
        return url.getProtocol();
    }

    public String getHost() {
        return url.getHost();
    }

    /** @return the port, or -1 when the URL names none */
    public int getPort() {
        return url.getPort();
    }

    public String getPath() {
        return url.getPath();
    }

    /** @return the query without its '?', or null */
    public String getQuery() {
        return url.getQuery();
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
