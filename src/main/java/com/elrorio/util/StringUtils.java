package com.elrorio.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

public final class StringUtils {

    private StringUtils() {
    }

    public static boolean hasText(String value) {
        return value != null && value.trim().length() > 0;
    }

    public static boolean notEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public static boolean isNotEmpty(String value) {
        return notEmpty(value);
    }

    public static boolean hasValue(String value) {
        return notEmpty(value);
    }

    public static String[] split(String text, String delimiter, boolean keepEmpty) {
        List<String> tokens = new ArrayList<String>();
        int start = 0;
        if (delimiter.length() > 0) {
            int found;
            while ((found = text.indexOf(delimiter, start)) >= 0) {
                addToken(tokens, text.substring(start, found), keepEmpty);
                start = found + delimiter.length();
            }
        }
        addToken(tokens, text.substring(start), keepEmpty);
        return tokens.toArray(new String[tokens.size()]);
    }

    private static void addToken(List<String> tokens, String token, boolean keepEmpty) {
        if (keepEmpty || token.length() > 0) {
            tokens.add(token);
        }
    }

    public static byte[] getBytes(String value, String charset) {
        try {
            return value.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }

    public static String decode(byte[] bytes, int offset, int length, String charset) {
        try {
            return new String(bytes, offset, length, charset);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalArgumentException(charset, e);
        }
    }
}
