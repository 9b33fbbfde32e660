package com.elrorio.util;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static String arrayToString(Object[] array) {
        if (array == null) return "null";
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) text.append(", ");
            text.append(array[i]);
        }
        return text.append(']').toString();
    }

    public static String hexString(byte[] array) {
        return HexCodec.toHexString(array);
    }

    public static String hexString(int[] array) {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) text.append(", ");
            text.append(Integer.toHexString(array[i]));
        }
        return text.append(']').toString();
    }

    public static String hexString(long[] array) {
        StringBuilder text = new StringBuilder("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) text.append(", ");
            text.append(Long.toHexString(array[i]));
        }
        return text.append(']').toString();
    }

    public static byte[] copy(byte[] source, byte[] dest) {
        System.arraycopy(source, 0, dest, 0, Math.min(source.length, dest.length));
        return dest;
    }

    public static byte[] copyBytes(byte[] source, int sourcePos, byte[] dest, int destPos, int length) {
        System.arraycopy(source, sourcePos, dest, destPos, length);
        return dest;
    }

    public static byte[] copyRange(byte[] source, int from, int to) {
        byte[] range = new byte[to - from];
        System.arraycopy(source, from, range, 0, range.length);
        return range;
    }
}
