package com.elrorio.inet.stream.protocol;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Filter of the data of a transfer, as negotiated for a connection. The server offers no filter, so the
 * data passes unchanged.
 */
public class StreamFilter {

    public InputStream filterInput(InputStream input) {
        return input;
    }

    public OutputStream filterOutput(OutputStream output) {
        return output;
    }
}
