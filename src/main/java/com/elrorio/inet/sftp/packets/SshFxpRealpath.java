package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpRealpath extends SftpPacket {

    public static final int TYPE = 16;

    private final String path;

    public SshFxpRealpath(String path) {
        super(TYPE);
        this.path = path;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(path, charset, out);
    }
}
