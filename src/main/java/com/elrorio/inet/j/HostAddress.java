package com.elrorio.inet.j;

import java.net.MalformedURLException;
import java.net.URL;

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

    public int getPort() {
        return url.getPort();
    }

    public String getPath() {
        return url.getPath();
    }

    public String getQuery() {
        return url.getQuery();
    }

    public String getFullUrl() {
        return fullUrl;
    }
}
