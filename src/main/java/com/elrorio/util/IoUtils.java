package com.elrorio.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.channels.Channel;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * General input/output (I/O) functions and utility methods.
 */
public class IoUtils {

    public static final int NOT_FOUND = -1;

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(InputStream resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[9], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(OutputStream resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[9], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(Reader resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[2], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(Writer resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[6], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(Socket resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[1], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(ServerSocket resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[1], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(DatagramSocket resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[1], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(Closeable resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[3], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(RandomAccessFile resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[11], e);
        }
    }

    /**
     * Closes the resource quietly.
     *
     * @param resource the resource to close; may be null
     */
    public static void closeQuietly(Channel resource) {
        try {
            if (resource != null) resource.close();
        } catch (Throwable e) {
            logWarning(strings[0], e);
        }
    }

    /**
     * Reads one byte from the stream as an unsigned value.
     *
     * @param resource the stream to read from
     * @return the unsigned byte
     * @throws EOFException if the end of the stream is reached
     */
    public static int readUnsignedByte(InputStream resource) throws IOException {
        final int i = resource.read();
        if (i == -1) throw new EOFException();
        return i & 0xff;
    }

    /**
     * Read data from the InputStream into the buffer.
     *
     * @param buffer the buffer to fill
     * @param stream the stream to read from
     * @return the buffer filled with data from the InputStream
     */
    public static byte[] readFully(byte[] buffer, InputStream stream)
            throws IOException {
        return readFully(buffer, 0, buffer.length, stream);
    }

    /**
     * Read data from the InputStream into the buffer.
     *
     * @param buffer the buffer to fill
     * @param off    the offset to start reading data into
     * @param len    the number of bytes to read
     * @param stream the stream to read from
     * @return the buffer filled with data from the InputStream
     */
    public static byte[] readFully(byte[] buffer, int off, int len, InputStream stream)
            throws IOException {
        Checks.checkBounds(buffer, off, len);
        while (len > 0) {
            final int c = stream.read(buffer, off, len);
            if (c == -1) throw new EOFException();
            off += c;
            len -= c;
        }
        return buffer;
    }

    /**
     * Reads the specified number of bytes from the input stream into a buffer.
     *
     * @param buffer the buffer to fill
     * @param size   number of bytes to read
     * @param stream the stream to read from
     */
    public static void readIntoBuffer(GrowableByteBuffer buffer, int size, InputStream stream)
            throws IOException {
        if (size > buffer.remaining()) buffer.ensureCapacity(size);
        readFully(buffer.getBuffer(), buffer.getCount(), size, stream);
        buffer.setCount(buffer.getCount() + size);
    }

    /**
     * Read data until the marker is found.
     *
     * @param in       the input stream to read from
     * @param marker   the bytes indicating end of data
     * @param markerEof whether a trailing marker is kept in the data
     * @return the data read, or null if the stream was already at its end
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readUntil(InputStream in, byte[] marker, boolean markerEof)
            throws IOException {
        GrowableByteBuffer buf = new GrowableByteBuffer(64);
        return readUntil(in, buf, marker, markerEof, Integer.MAX_VALUE) != -1 ? buf.toArray() : null;
    }

    /**
     * Read data until the marker is found.
     *
     * @param in       the input stream to read from
     * @param buf      the buffer to fill with data
     * @param marker   the bytes indicating end of data
     * @param markerEof whether a trailing marker is kept in the data
     * @return the number of bytes kept in the buffer, or -1 if the stream was already at its end
     * @throws IOException if an I/O error occurs
     */
    public static int readUntil(InputStream in, GrowableByteBuffer buf,
                                byte[] marker, boolean markerEof)
            throws IOException {
        return readUntil(in, buf, marker, markerEof, Integer.MAX_VALUE);
    }

    /**
     * Read data until the marker is found, or until a certain limit has been reached.
     *
     * @param in       the input stream to read from
     * @param buffer   the buffer to fill with data
     * @param marker   the bytes indicating end of data
     * @param markerEof whether a trailing marker is kept in the data
     * @param maxBytes the maximum number of bytes that can be read
     * @return the number of bytes kept in the buffer, or -1 if the stream was already at its end
     * @throws IOException if an I/O error occurs
     */
    public static int readUntil(InputStream in, GrowableByteBuffer buffer, byte[] marker,
                                boolean markerEof, int maxBytes)
            throws IOException {
        Checks.checkLowerBound(marker.length, 0L, strings[4]);
        Checks.checkLowerBound(maxBytes, 0L, strings[5]);
        boolean marked = false;
        int bytes = 0;
        boolean gotData = false;
        int cur;
        do {
            cur = in.read();
            if (cur == -1) {
                break;
            }
            gotData = true;
            bytes++;
            buffer.append((byte) cur);
            for (int i = 0; cur != -1 && cur == (marker[i] & 0xff); ) {
                ++i;
                if (i == marker.length) {
                    marked = true;
                    break;
                }
                cur = in.read();
                if (cur == -1) {
                    break;
                }
                bytes++;
                buffer.append((byte) cur);
            }
            marked = marked || buffer.endsWith(marker);
        } while (cur != -1 && !marked && bytes < maxBytes);
        if (!markerEof && gotData) {
            if (buffer.endsWith(marker)) {
                buffer.truncate(buffer.getCount() - marker.length);
                bytes -= marker.length;
            }
        }
        return gotData ? bytes : -1;
    }


    /**
     * Read data until the marker is found.
     *
     * @param reader   the reader to read from
     * @param buffer   the buffer to fill with data
     * @param marker   the characters indicating end of data
     * @param markerEof whether a trailing marker is kept in the data
     * @return the number of characters kept in the buffer, or -1 if the reader was already at its end
     * @throws IOException if an I/O error occurs
     */
    public static int readUntil(Reader reader, StringBuffer buffer, String marker,
                                boolean markerEof)
            throws IOException {
        return readUntil(reader, buffer, marker, markerEof, Integer.MAX_VALUE);
    }

    /**
     * Read data until the marker is found, or until a certain limit has been reached.
     *
     * @param reader   the reader to read from
     * @param buffer   the buffer to fill with data
     * @param marker   the characters indicating end of data
     * @param markerEof whether a trailing marker is kept in the data
     * @param maxBytes the maximum number of characters that can be read
     * @return the number of characters kept in the buffer, or -1 if the reader was already at its end
     * @throws IOException if an I/O error occurs
     */
    public static int readUntil(Reader reader, StringBuffer buffer, String marker,
                                boolean markerEof, int maxBytes)
            throws IOException {
        Checks.checkLowerBound(marker.length(), 0L, strings[7]);
        Checks.checkLowerBound(maxBytes, 0L, strings[8]);
        boolean marked = false;
        int bytes = 0;
        boolean gotData = false;
        int cur;
        do {
            cur = reader.read();
            if (cur == -1) {
                break;
            }
            gotData = true;
            bytes++;
            buffer.append((char) cur);
            for (int i = 0; cur != -1 && cur == (marker.charAt(i) & 0xffff); ) {
                ++i;
                if (i == marker.length()) {
                    marked = true;
                    break;
                }
                cur = reader.read();
                if (cur == -1) {
                    break;
                }
                bytes++;
                buffer.append((char) cur);
            }
            marked = marked || buffer.length() >= marker.length()
                    && buffer.indexOf(marker, buffer.length() - marker.length()) >= 0;
        } while (cur != -1 && !marked && bytes < maxBytes);
        if (!markerEof && gotData) {
            if (buffer.toString().endsWith(marker)) {
                buffer.delete(buffer.length() - marker.length(), buffer.length());
                bytes -= marker.length();
            }
        }
        return gotData ? bytes : -1;
    }

    /**
     * Read all bytes to the end of the input stream.
     *
     * @param in the stream to read from
     * @return all bytes read
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readAllBytes(InputStream in) throws IOException {
        final ByteArrayOutputStream buff = new ByteArrayOutputStream();
        try {
            IoUtils.copy(in, buff);
            return buff.toByteArray();
        } finally {
            IoUtils.closeQuietly(in);
        }
    }

    /**
     * Read all bytes from a file in the file system to the end of the input stream.
     *
     * @param file the file to read from
     * @return all bytes read
     * @throws IOException if an I/O error occurs
     */
    public static byte[] readFileBytes(File file) throws IOException {
        return readAllBytes(new FileInputStream(file));
    }

    /**
     * Read all characters to the end of the reader.
     *
     * @param reader the reader to read from
     * @return all characters read
     * @throws IOException if an I/O error occurs
     */
    public static String readAllText(Reader reader) throws IOException {
        final StringWriter sout = new StringWriter();
        try {
            IoUtils.copy(reader, sout);
            return sout.toString();
        } finally {
            IoUtils.closeQuietly(reader);
        }
    }

    /**
     * Read all characters from a file in the file system to the end of the reader.
     *
     * @param file        the file to read from
     * @param charSetName the character set name to use when reading
     * @return all characters read
     * @throws IOException if an I/O error occurs
     */
    public static String readFileText(File file, String charSetName) throws IOException {
        return readAllText(new InputStreamReader(new FileInputStream(file), charSetName));
    }

    /**
     * Write bytes to the output stream.
     *
     * @param buff the buffer to write
     * @param out  the stream to write to
     * @throws IOException if an I/O error occurs
     */
    public static void writeBytes(byte[] buff, OutputStream out) throws IOException {
        try {
            out.write(buff);
            out.close();
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Write bytes to the file resource.
     *
     * @param buff the buffer to write
     * @param file the file to write to
     * @throws IOException if an I/O error occurs
     */
    public static void writeBytes(byte[] buff, File file) throws IOException {
        writeBytes(buff, new FileOutputStream(file));
    }

    /**
     * Write text to the writer.
     *
     * @param text   the text to write
     * @param writer the writer to write to
     * @throws IOException if an I/O error occurs
     */
    public static void writeText(String text, Writer writer) throws IOException {
        try {
            writer.write(text);
            writer.close();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

    /**
     * Write text to the file resource.
     *
     * @param text        the text to write
     * @param file        the file to write to
     * @param charSetName the character set name to use when writing
     * @throws IOException if an I/O error occurs
     */
    public static void writeText(String text, File file, String charSetName) throws IOException {
        writeText(text, new OutputStreamWriter(new FileOutputStream(file), charSetName));
    }

    /**
     * Store the properties to the file resource.
     *
     * @param props    the properties object to store
     * @param comments any useful comments about storing the properties object
     * @param file     the file to write to
     * @throws IOException if an I/O error occurs
     */
    public static void storeProperties(Properties props, String comments, File file)
            throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            props.store(out, comments);
        } finally {
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Read properties from the file.
     *
     * @param file the file to read from
     * @return a properties object from the file
     * @throws IOException if an I/O error occurs
     */
    public static Properties loadProperties(File file) throws IOException {
        FileInputStream fin = new FileInputStream(file);
        Properties props = new Properties();
        try {
            props.load(fin);
        } finally {
            IoUtils.closeQuietly(fin);
        }
        return props;
    }

    /**
     * Read properties from the file.
     *
     * @param file the name of the file to read from
     * @return a properties object from the file
     * @throws IOException if an I/O error occurs
     */
    public static Properties loadProperties(String file) throws IOException {
        return loadProperties(new File(file));
    }

    /**
     * Read properties from the specified resource.
     *
     * @param clazz  the class to look for the resource
     * @param prpFig the name of the resource to read from
     * @return a properties object from the resource
     * @throws IOException if an I/O error occurs
     */
    public static Properties loadProperties(Class clazz, String prpFig) throws IOException {
        final InputStream in = clazz.getResourceAsStream(prpFig);
        final Properties prp = new Properties();
        try {
            prp.load(in);
        } finally {
            IoUtils.closeQuietly(in);
        }
        return prp;
    }

    /**
     * Copies all bytes from the input stream to the output stream.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <tt>BufferedInputStream</tt>.
     *
     * @param input  the <tt>InputStream</tt> to read from
     * @param output the <tt>OutputStream</tt> to write to
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     */
    public static long copy(InputStream input, OutputStream output) throws IOException {
        return copy(input, output, 1024);
    }

    /**
     * Copies all bytes from the input stream to the output stream.
     * <p/>
     * This method buffers the input internally, so there is no need to use a
     * <tt>BufferedInputStream</tt>.
     *
     * @param input  the <tt>InputStream</tt> to read from
     * @param output the <tt>OutputStream</tt> to write to
     * @param buffer size of internal buffer
     * @return the number of bytes copied
     * @throws NullPointerException if the input or output is null
     */
    public static long copy(InputStream input, OutputStream output, int buffer)
            throws IOException {
        byte[] buf = new byte[buffer];
        long count = 0;
        int n;
        while ((n = input.read(buf)) != -1) {
            output.write(buf, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Copies all characters from the input reader to the output writer.
     *
     * @param input  the <tt>Reader</tt> to read from
     * @param output the <tt>Writer</tt> to write to
     * @return the number of characters copied
     * @throws NullPointerException if the input or output is null
     */
    public static long copy(Reader input, Writer output) throws IOException {
        char[] buf = new char[32];
        long count = 0;
        int n;
        while ((n = input.read(buf)) != -1) {
            output.write(buf, 0, n);
            count += n;
        }
        return count;
    }

    /**
     * Read and write lines of text from the input reader to the output writer.
     *
     * @param input  the buffered reader to read from
     * @param output the buffered writer to write to
     * @throws IOException if an I/O error occurs
     */
    public static void copyLines(BufferedReader input, BufferedWriter output)
            throws IOException {
        String line;
        while ((line = input.readLine()) != null) {
            output.write(line);
            output.newLine();
        }
        output.flush();
    }

    /**
     * Copies the source file to the destination file.
     *
     * @param src  the file to copy
     * @param dest the destination file
     * @return the number of bytes copied
     * @throws IOException if an I/O error occurs
     */
    public static long copyFile(File src, File dest) throws IOException {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dest);
            return copy(in, out);
        } finally {
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }

    /**
     * Returns a IOException for the specified exception.
     *
     * @param cause associated exception
     * @return <tt>IOException</tt> with message and cause
     */
    public static IOException toIOException(Throwable cause) {
        if (!(cause instanceof IOException)) {
            final IOException e = new IOException(cause.getMessage());
            e.initCause(cause);
            return e;
        }
        return (IOException) cause;
    }

    private static void logWarning(String prefix, Throwable exception) {
        Logger logger = Logger.getLogger(strings[10]);
        logger.log(Level.WARNING, prefix, exception);
    }

    private IoUtils() {
    }

    // Unmasks a string table entry with a repeating five-value XOR key.
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 122;
                    break;
                case 1:
                    key = 71;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 98;
                    break;
                default:
                    key = 58;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    public static int strictMode = 0;
    private static final String[]
            strings = new String[]{
            "Failed to close channel",
            "Failed to close socket",
            "Failed to close reader",
            "Failed to close resource",
            decode(""),
            decode(""),
            "Failed to close writer",
            decode(""),
            decode(""),
            "Failed to close stream",
            "com.elrorio.util.IoUtils",
            "Failed to close file"
    };
}
