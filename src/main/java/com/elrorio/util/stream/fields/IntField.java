package com.elrorio.util.stream.fields;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A int as 4 bytes, most significant byte first.
 */
public final class IntField {

    private IntField() {
    }

    /**
     * @throws java.io.EOFException if the stream ends before all 4 bytes are read
     */
    public static int read(InputStream input) throws IOException {
        return new DataInputStream(input).readInt();
    }

    public static void write(int value, OutputStream output) throws IOException {
        new DataOutputStream(output).writeInt(value);
    }
}
