package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

/**
 * A key file that cannot be read.
 */
public class FormatException extends IOException {

    public FormatException(String message) {
        super(message);
    }
}
