package com.elrorio.inet.transfer.protocol;

import java.io.IOException;

/** Its ordinal is its code on the wire. */
public enum RecordType {
    FILE, DIRECTORY;

    public static RecordType fromOrdinal(int ordinal) throws IOException {
        RecordType[] types = values();
        if (ordinal < 0 || ordinal >= types.length) {
            throw new IOException("unknown record type " + ordinal);
        }
        return types[ordinal];
    }
}
