package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;

import java.io.IOException;
import java.io.OutputStream;

public class SshFxpReaddir extends SftpPacket {

    public static final int TYPE = 12;

    private final byte[] handle;

    public SshFxpReaddir(byte[] handle) {
        super(TYPE);
        this.handle = handle;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
    }
}
