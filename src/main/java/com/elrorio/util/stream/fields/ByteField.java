package com.elrorio.util.stream.fields;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteField {

    private ByteField() {
    }

    public static byte read(InputStream input) throws IOException {
        int value = input.read();
        if (value == -1) {
            throw new EOFException();
        }
        return (byte) value;
    }

    public static void write(byte value, OutputStream output) throws IOException {
        output.write(value);
    }
}
