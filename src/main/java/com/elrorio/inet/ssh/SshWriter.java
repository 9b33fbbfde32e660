package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class SshWriter extends FilterOutputStream {

    public SshWriter(OutputStream out) {
        super(out);
    }

    public void writeByte(int value) throws IOException {
        write(value);
    }

    public void writeString(String value) throws IOException {
        SshString.writeValue(value, "UTF-8", this);
    }

    public void writeString(byte[] value) throws IOException {
        SshString.writeValue(value, this);
    }

    public void writeUint32(long value) throws IOException {
        SshUint32.writeLongTo(value, this);
    }
}
