package com.elrorio.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.NoSuchElementException;

// Empty tokens are kept ("a;;b" gives "a", "", "b"), but a delimiter at the very end starts no empty token.
public class ByteStringTokenizer implements Enumeration<ByteBuilder> {

    private final List<ByteBuilder> tokens = new ArrayList<ByteBuilder>();
    private int next;

    public ByteStringTokenizer(ByteBuilder data, byte[] delimiters) {
        this(data, delimiters, false, false);
    }

    // wholeSequence: the delimiter is the whole byte sequence, else each byte is one
    public ByteStringTokenizer(ByteBuilder data, byte[] delimiters, boolean wholeSequence) {
        this(data, delimiters, wholeSequence, false);
    }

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

    public ByteBuilder nextToken() {
        if (!hasMoreElements()) {
            throw new NoSuchElementException();
        }
        return tokens.get(next++);
    }

    public ByteBuilder nextElement() {
        return nextToken();
    }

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
