package com.elrorio.util.stream.fields;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * A string as its UTF-8 bytes in a {@link ByteArrayField} (length first), followed by the UTF-8 bytes
 * of a delimiter. The length alone frames the string, so any text, the delimiter itself included, can be
 * carried, and the delimiter may be empty; when it is not, reading checks that it follows the string.
 * A <code>null</code> string is written as the length -1 (and its delimiter) and read back as
 * <code>null</code>.
 */
public final class StringField {

    private StringField() {
    }

    /**
     * @param delimiter the delimiter that follows the string, as it was written
     * @throws java.io.EOFException if the stream ends inside the field
     * @throws IOException if the delimiter read is not the one expected
     */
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
