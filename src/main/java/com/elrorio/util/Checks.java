package com.elrorio.util;

// The static booleans are the callers' opaque flow flags, false by default.
public final class Checks {
    public static boolean flag;
    public static boolean toggled;
    public static boolean controlFlag;
    public static boolean toggle;
    public static boolean enabled;

    private Checks() {
    }

    public static void checkNotNull(Object value) {
        if (value == null) throw new NullPointerException();
    }

    public static void notNull(Object value) {
        checkNotNull(value);
    }

    public static void requireNonNull(Object value) {
        checkNotNull(value);
    }

    public static void check(Object value) {
        checkNotNull(value);
    }

    public static void checkNonNull(Object value) {
        checkNotNull(value);
    }

    public static void requireNotNull(Object value, String message) {
        if (value == null) throw new NullPointerException(message);
    }

    public static void checkString(String value) {
        checkNotNull(value);
        if (value.length() == 0) throw new IllegalArgumentException("empty string");
    }

    public static void checkNotEmpty(String value) {
        checkString(value);
    }

    public static void checkArgument(boolean condition, String message) {
        if (!condition) throw new IllegalArgumentException(message);
    }

    public static void check(boolean condition, String message) {
        checkArgument(condition, message);
    }

    public static void checkState(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    public static void requireState(boolean condition, String message) {
        checkState(condition, message);
    }

    public static void require(boolean condition, String message) {
        checkState(condition, message);
    }

    public static void checkArgument(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMin(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkMinimum(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkLowerBound(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkAtLeast(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkGreaterThan(long value, long bound, String message) {
        checkArgument(value > bound, message);
    }

    public static void requireOrder(long value, long min, String message) {
        checkArgument(value >= min, message);
    }

    public static void checkSameLength(int first, int second, String message) {
        checkArgument(first == second, message);
    }

    public static void checkRange(long value, long min, long max, String message) {
        checkArgument(value >= min && value <= max, message);
    }

    public static void requireInRange(long value, long min, long max, String message) {
        checkRange(value, min, max, message);
    }

    public static void checkBounds(byte[] bytes, int offset, int length) {
        checkNotNull(bytes);
        if (offset < 0 || length < 0 || offset > bytes.length - length) {
            throw new IndexOutOfBoundsException("offset " + offset + ", length " + length + ", size " + bytes.length);
        }
    }

    public static void checkRange(byte[] bytes, int offset, int length) {
        checkBounds(bytes, offset, length);
    }
}
