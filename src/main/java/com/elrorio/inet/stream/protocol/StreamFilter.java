package com.elrorio.inet.stream.protocol;

import java.io.InputStream;
import java.io.OutputStream;

/** The server offers no filter, so the data passes unchanged. */
public class StreamFilter {

    public InputStream filterInput(InputStream input) {
        return input;
    }

    public OutputStream filterOutput(OutputStream output) {
        return output;
    }
}
