package com.elrorio.c.stream;

class Chunk {
    private final byte[] data;
    private int position;

    Chunk(byte[] buf, int offset, int length) {
        data = new byte[length];
        System.arraycopy(buf, offset, data, 0, length);
    }

    int read(byte[] buf, int offset, int length) {
        int count = Math.min(length, data.length - position);
        System.arraycopy(data, position, buf, offset, count);
        position += count;
        return count;
    }

    boolean isEmpty() {
        return position >= data.length;
    }
}
