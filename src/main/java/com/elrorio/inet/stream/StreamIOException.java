/*
 * IOException that also stores its message in the public detail field, with a toString that puts
 * detail inside a labelled prefix ahead of the standard rendering.
 */
package com.elrorio.inet.stream;

import java.io.IOException;

public class StreamIOException extends IOException {
    public final String detail;
    private static final String[] messages = {
        "StreamIOException{detail='".intern(),
        "} ".intern()
    };

    public StreamIOException(String detail) {
        super(detail);
        this.detail = detail;
    }

    @Override
    public String toString() {
        // For detail x this yields the prefix, x, a quote, the closing brace and space, and then
        // the class name followed by ": x".
        return messages[0]
                + detail
                + '\''
                + messages[1]
                + super.toString();
    }
}
