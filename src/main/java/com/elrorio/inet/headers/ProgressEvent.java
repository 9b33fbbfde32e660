package com.elrorio.inet.headers;

import java.util.EventObject;

// direction: 1 as bytes of the request go out, 0 as bytes of the reply come in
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
