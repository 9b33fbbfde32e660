package com.elrorio.inet.headers;

import java.util.EventObject;

/**
 * Sent as bytes of a request go out (direction 1) or bytes of the reply come in (direction 0).
 */
public class ProgressEvent extends EventObject {
    private final String url;

    public ProgressEvent(Object source, String url, long total, int direction) {
        super(source);
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
