package com.elrorio.util;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads delimited series of bytes from the underlying stream.  The default delimiter is \r\n - line termination
 * characters.
 *
 */
public class DelimitedInputStream extends FilterInputStream {

    private char[] delimiter = { '\r', '\n' };
    private boolean delimiterFound = false;
    private boolean endOfStream = false;

    /**
     * Creates a new DelimitedInputStream that reads from in using the default delimiter of \r\n.
     *
     * @param in stream to read.
     */
    public DelimitedInputStream( final InputStream in ) {
        super( in );
    }

    /**
     * Creates a new DelimitedInputStream that reads from in using the specified the delimiter.
     *
     * @param in stream to read.
     * @param del delimiter
     */
    public DelimitedInputStream( final InputStream in, final char[] del ) {
        this( in );
        this.delimiter = del;
    }

    /**
     * Returns true if the delimiter is found in the input stream.  This will be false if end of stream is reached
     * before the delimiter is found.
     *
     * @return true if the delimiter is found in the input stream.
     */
    public boolean isDelimiterFound() {
        return delimiterFound;
    }

    /**
     * Reads, up till the occurrence of the delimiter, and returns the bytes read, without the delimiter, as a String.
     *
     * @param charset encoding to bytes for a new String, initialised from the read bytes.
     * @return the string read, or null if the end of stream was already reached.
     * @throws IOException if an I/O error occurs.
     */
    public String readLine(final String charset) throws IOException {

        delimiterFound = false;
        int delimPos = 0;

        ByteBuilder bbReadBefore = new ByteBuilder();

        if (endOfStream) {
            return null;
        }

        int i;

        while (!endOfStream) {

            i = in.read();
            if (i == -1) {

                endOfStream = true;
                break;

            }

            bbReadBefore.append((byte) i);
            if (i == delimiter[delimPos]) {

                delimPos++;

            } else {

                // restart the match, this byte may begin a new delimiter
                delimPos = 0;

                if (i == delimiter[delimPos]) {
                    delimPos++;
                }

            }

            if (delimPos == delimiter.length) {
                delimiterFound = true;
                break;
            }

        }

        byte[] readBytes = null;

        if (delimiterFound) {

            if (endOfStream) {

                if (bbReadBefore.size() == delimiter.length) {
                    return null;
                }

                readBytes = new byte[bbReadBefore.size() - delimiter.length];

            } else {
                readBytes = new byte[bbReadBefore.size() - delimiter.length ];
            }

        } else {
            if (bbReadBefore.size() == 0) {
                return null;
            }
            readBytes = new byte[bbReadBefore.size()];
        }

        System.arraycopy(bbReadBefore.toByteArray(), 0, readBytes, 0, readBytes.length);

        return (charset == null) ? new String(readBytes) : new String(readBytes, charset);

    }

    /**
     * Reads, up till the occurrence of the delimiter, and returns the bytes read, without the delimiter, as a String
     * using the default encoding.
     *
     * @return the string read, or null if the end of stream was already reached.
     * @throws IOException if an I/O error occurs.
     */
    public String readLine() throws IOException {
        return readLine(null);
    }



}
