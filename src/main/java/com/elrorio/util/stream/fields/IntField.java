package com.elrorio.util.stream.fields;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class IntField {

    private IntField() {
    }

    public static int read(InputStream input) throws IOException {
        return new DataInputStream(input).readInt();
    }

    public static void write(int value, OutputStream output) throws IOException {
        new DataOutputStream(output).writeInt(value);
    }
}
