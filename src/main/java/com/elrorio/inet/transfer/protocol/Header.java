package com.elrorio.inet.transfer.protocol;

/** Record of one remote file or folder as the control connection carries it. */
public class Header {
    public final String name;
    public final RecordType type;
    /** the file is read-only */
    public final boolean firstFlag;
    /** the file is hidden */
    public final boolean secondFlag;
    /** modification time, milliseconds since the epoch */
    public final long timestamp;
    public final long size;

    public Header(String name, RecordType type, boolean firstFlag, boolean secondFlag, long timestamp, long size) {
        this.name = name;
        this.type = type;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
        this.timestamp = timestamp;
        this.size = size;
    }
}
