package com.elrorio.inet.headers;

import java.util.EventObject;

// On disconnecting, the message is the request's URL.
public class MessageEvent extends EventObject {
    private final String message;

    public MessageEvent(Object source, String message) {
        super(source);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
