package com.elrorio.inet.ssh.types;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshByte {

    public static int readIntFrom(InputStream in) throws IOException {
        int value = in.read();
        if (value < 0)
            throw new EOFException();
        return value;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value & 0xff);
    }
}
