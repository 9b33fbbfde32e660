package com.elrorio.inet.stream2;

import java.io.IOException;
import java.io.OutputStream;

// A chunk on the receiving side.
public class DataBlock {

    private final int index;
    private final byte[][] parts;
    private int received;

    public DataBlock(int index, int count) {
        this.index = index;
        this.parts = new byte[count][];
    }

    public int getIndex() {
        return index;
    }

    public boolean addData(int offset, byte[] data) {
        if (offset < 0 || offset >= parts.length || parts[offset] != null) {
            return false;
        }
        parts[offset] = data;
        received++;
        return true;
    }

    public boolean isComplete() {
        return received == parts.length;
    }

    public int[] getMissingParts() {
        int[] missing = new int[parts.length - received];
        int count = 0;
        for (int i = 0; i < parts.length; i++) {
            if (parts[i] == null) {
                missing[count++] = i;
            }
        }
        return missing;
    }

    public void writeTo(OutputStream output) throws IOException {
        for (byte[] part : parts) {
            output.write(part);
        }
    }
}
