package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

public class FormatException extends IOException {

    public FormatException(String message) {
        super(message);
    }
}
