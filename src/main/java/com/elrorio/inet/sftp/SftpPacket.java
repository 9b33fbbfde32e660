package com.elrorio.inet.sftp;

import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.OutputStream;

public abstract class SftpPacket {

    public static boolean controlFlag;

    private static long nextId = 0;

    protected final int type;
    private long id;

    protected SftpPacket(int type) {
        this.type = type;
        this.id = newId();
    }

    private static synchronized long newId() {
        final long id = nextId;
        nextId = (nextId + 1) & 0xffffffffL;
        return id;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    // Subclasses append their fields after the type and id.
    public void writeTo(OutputStream out, String charset) throws IOException {
        SshByte.writeIntTo(type, out);
        SshUint32.writeLongTo(id, out);
    }
}
