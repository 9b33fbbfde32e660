package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.inet.ssh.types.SshUint64;
import java.io.IOException;
import java.io.OutputStream;

public class SshFxpRead extends SftpPacket {

    public static final int TYPE = 5;

    private final byte[] handle;
    private final long offset;
    private final int length;

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    @Override
    public void writeTo(OutputStream out, String charset) throws IOException {
        super.writeTo(out, charset);
        SshString.writeValue(handle, out);
        SshUint64.writeLongTo(offset, out);
        SshUint32.writeIntTo(length, out);
    }
}
