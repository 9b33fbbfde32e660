package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;

public class SshFxpAttrs2 extends SshFxpAttrs {

    public static SftpPacket readFrom(InputStream in, String charset) throws IOException {
        final long id = SshUint32.readLongFrom(in);
        return new SshFxpAttrs2(id, SftpFileAttributes2.readFrom(in, charset));
    }

    protected SshFxpAttrs2(long id, SftpFileAttributes attrs) {
        super(id, attrs);
    }
}
