package com.elrorio.inet.ssh.types;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshUint32 {

    public static int readIntFrom(InputStream in) throws IOException {
        int value = 0;
        for (int i = 0; i < 4; i++)
            value = (value << 8) | SshByte.readIntFrom(in);
        return value;
    }

    public static long readLongFrom(InputStream in) throws IOException {
        return readIntFrom(in) & 0xffffffffL;
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        out.write(value >>> 24);
        out.write(value >>> 16);
        out.write(value >>> 8);
        out.write(value);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        writeIntTo((int) value, out);
    }
}
