package com.elrorio.util.stream.fields;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteArrayField {

    private ByteArrayField() {
    }

    public static byte[] read(InputStream input) throws IOException {
        int length = IntField.read(input);
        if (length == -1) {
            return null;
        }
        if (length < 0) {
            throw new IOException("invalid byte array length " + length);
        }
        byte[] bytes = input.readNBytes(length);
        if (bytes.length != length) {
            throw new EOFException("byte array ends after " + bytes.length + " of " + length + " bytes");
        }
        return bytes;
    }

    public static void write(byte[] bytes, OutputStream output) throws IOException {
        if (bytes == null) {
            IntField.write(-1, output);
            return;
        }
        write(bytes, 0, bytes.length, output);
    }

    public static void write(byte[] bytes, int offset, int length, OutputStream output) throws IOException {
        if (offset < 0 || length < 0 || offset + length > bytes.length) {
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length
                + ", array length " + bytes.length);
        }
        IntField.write(length, output);
        output.write(bytes, offset, length);
    }
}
