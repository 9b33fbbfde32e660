package com.elrorio.inet.ssh.types;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshString {

    private static final String defaultCharset = "UTF-8";

    public static byte[] readValue(InputStream in) throws IOException {
        long length = SshUint32.readLongFrom(in);
        if (length > Integer.MAX_VALUE)
            throw new IOException("String too long: " + length);
        DataInputStream data = new DataInputStream(in);
        ByteArrayOutputStream value = new ByteArrayOutputStream();
        byte[] chunk = new byte[(int) Math.min(length, 8192)];
        long remaining = length;
        while (remaining > 0) {
            int n = (int) Math.min(remaining, chunk.length);
            data.readFully(chunk, 0, n);
            value.write(chunk, 0, n);
            remaining -= n;
        }
        return value.toByteArray();
    }

    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charsetOf(charset));
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        writeValue(value.getBytes(charsetOf(charset)), out);
    }

    private static String charsetOf(String charset) {
        return charset == null || charset.length() == 0 ? defaultCharset : charset;
    }
}
