package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class SshReader extends FilterInputStream {

    public SshReader(InputStream in) {
        super(in);
    }

    public String readString() throws IOException {
        return SshString.readValue(this, "UTF-8");
    }

    public byte[] readStringAsByteArray() throws IOException {
        return SshString.readValue(this);
    }

    public long readUint32() throws IOException {
        return SshUint32.readLongFrom(this);
    }
}
