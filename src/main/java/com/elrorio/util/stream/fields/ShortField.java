package com.elrorio.util.stream.fields;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class ShortField {

    private ShortField() {
    }

    public static short read(InputStream input) throws IOException {
        return new DataInputStream(input).readShort();
    }

    public static void write(short value, OutputStream output) throws IOException {
        new DataOutputStream(output).writeShort(value);
    }
}
