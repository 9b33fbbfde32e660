package com.elrorio.util.stream.fields;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class BooleanField {

    private BooleanField() {
    }

    public static boolean read(InputStream input) throws IOException {
        return ByteField.read(input) != 0;
    }

    public static void write(boolean value, OutputStream output) throws IOException {
        ByteField.write((byte) (value ? 1 : 0), output);
    }
}
