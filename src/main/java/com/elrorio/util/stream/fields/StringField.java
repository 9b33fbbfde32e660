package com.elrorio.util.stream.fields;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

// The length alone frames the string; the delimiter after it is only checked, so the text may contain it.
public final class StringField {

    private StringField() {
    }

    public static String read(String delimiter, InputStream input) throws IOException {
        byte[] bytes = ByteArrayField.read(input);
        byte[] expected = delimiterBytes(delimiter);
        byte[] found = new byte[expected.length];
        for (int i = 0; i < found.length; i++) {
            found[i] = ByteField.read(input);
        }
        if (!Arrays.equals(expected, found)) {
            throw new IOException("string field not followed by its delimiter");
        }
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static void write(String value, String delimiter, OutputStream output) throws IOException {
        ByteArrayField.write(value == null ? null : value.getBytes(StandardCharsets.UTF_8), output);
        output.write(delimiterBytes(delimiter));
    }

    private static byte[] delimiterBytes(String delimiter) {
        return delimiter == null ? new byte[0] : delimiter.getBytes(StandardCharsets.UTF_8);
    }
}
