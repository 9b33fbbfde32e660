package com.elrorio.util.stream.fields;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class LongField {

    private LongField() {
    }

    public static long read(InputStream input) throws IOException {
        return new DataInputStream(input).readLong();
    }

    public static void write(long value, OutputStream output) throws IOException {
        new DataOutputStream(output).writeLong(value);
    }
}
