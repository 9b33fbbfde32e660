package com.elrorio.util.stream.fields;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A boolean as one byte: 1 for <code>true</code>, 0 for <code>false</code>.
 */
public final class BooleanField {

    private BooleanField() {
    }

    /**
     * @return <code>true</code> unless the byte read is 0
     * @throws java.io.EOFException at the end of the stream
     */
    public static boolean read(InputStream input) throws IOException {
        return ByteField.read(input) != 0;
    }

    public static void write(boolean value, OutputStream output) throws IOException {
        ByteField.write((byte) (value ? 1 : 0), output);
    }
}
