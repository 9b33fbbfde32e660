package com.elrorio.inet.headers;

import java.util.EventObject;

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
