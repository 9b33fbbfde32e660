package com.elrorio.inet.headers;

import java.util.EventObject;

/**
 * Sent when the client has connected for a request to the URL.
 */
public class StatusEvent extends EventObject {
    private final String url;

    public StatusEvent(Object source, String url) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
