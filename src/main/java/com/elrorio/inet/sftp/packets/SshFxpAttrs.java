package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpAttrs extends SftpPacket {

    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        return new SshFxpAttrs(id, SftpFileAttributes.readFrom(in, charset));
    }

    protected SshFxpAttrs(long id, SftpFileAttributes attrs) {
        super(TYPE);
        setId(id);
        this.attrs = attrs;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }
}
