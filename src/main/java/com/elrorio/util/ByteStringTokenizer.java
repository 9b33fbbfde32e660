package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Splits the bytes of a {@link ByteBuilder} into tokens, like {@link java.util.StringTokenizer} does for
 * text.
 * <p>
 * The delimiter is either a set of single bytes, any of which ends a token, or one whole byte sequence
 * (such as CR LF or a MIME boundary). Tokens are the pieces between delimiters; empty pieces are kept,
 * so "a;;b" gives "a", "", "b" and a leading delimiter gives an empty first token. A delimiter at the very
 * end does not start another (empty) token. Input without any bytes gives one empty token.
 * Optionally each delimiter found is returned as a token of its own, after the token it ends.
 */
public class ByteStringTokenizer implements Enumeration<ByteBuilder> {

    private final List<ByteBuilder> tokens = new ArrayList<ByteBuilder>();
    private int next;

    /**
     * @param data       the bytes to split
     * @param delimiters a set of delimiter bytes, each ending a token
     */
    public ByteStringTokenizer(ByteBuilder data, byte[] delimiters) {
        this(data, delimiters, false, false);
    }

    /**
     * @param data         the bytes to split
     * @param delimiters   the delimiter bytes
     * @param wholeSequence <code>true</code>: the delimiter is the whole byte sequence;
     *                     <code>false</code>: each byte is a delimiter of its own
     */
    public ByteStringTokenizer(ByteBuilder data, byte[] delimiters, boolean wholeSequence) {
        this(data, delimiters, wholeSequence, false);
    }

    /**
     * @param data             the bytes to split
     * @param delimiters       the delimiter bytes
     * @param wholeSequence    <code>true</code>: the delimiter is the whole byte sequence;
     *                         <code>false</code>: each byte is a delimiter of its own
     * @param returnDelimiters <code>true</code> to return each delimiter as a token as well
     */
    public ByteStringTokenizer(ByteBuilder data, byte[] delimiters, boolean wholeSequence,
                               boolean returnDelimiters) {
        Checks.checkNotNull(data);
        Checks.checkNotNull(delimiters);
        byte[] bytes = data.toByteArray();
        int start = 0;
        int i = 0;
        boolean delimiterFound = false;
        while (i < bytes.length) {
            int length = delimiterLength(bytes, i, delimiters, wholeSequence);
            if (length == 0) {
                i++;
                continue;
            }
            delimiterFound = true;
            tokens.add(piece(bytes, start, i));
            if (returnDelimiters) {
                tokens.add(piece(bytes, i, i + length));
            }
            i += length;
            start = i;
        }
        if (start < bytes.length || !delimiterFound) {
            tokens.add(piece(bytes, start, bytes.length));
        }
    }

    public boolean hasMoreElements() {
        return next < tokens.size();
    }

    /**
     * @return the next token
     * @throws NoSuchElementException if there are no more tokens
     */
    public ByteBuilder nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return tokens.get(next++);
    }

    public ByteBuilder nextElement() {
        return nextToken();
    }

    /** @return the length of the delimiter that starts at <code>index</code>, or 0 if none does */
    private static int delimiterLength(byte[] bytes, int index, byte[] delimiters, boolean wholeSequence) {
        if (delimiters.length == 0) {
            return 0;
        }
        if (wholeSequence) {
            if (index + delimiters.length > bytes.length) {
                return 0;
            }
            for (int j = 0; j < delimiters.length; j++) {
                if (bytes[index + j] != delimiters[j]) {
                    return 0;
                }
            }
            return delimiters.length;
        }
        for (byte delimiter : delimiters) {
            if (bytes[index] == delimiter) {
                return 1;
            }
        }
        return 0;
    }

    private static ByteBuilder piece(byte[] bytes, int from, int to) {
        return new ByteBuilder(Arrays.copyOfRange(bytes, from, to));
    }
}
